// Stand-in backend: the More screens (version, about, events, help, feedback).
package standin;

class MoreCalls {

	static void register(final Server s) {
	}
}
