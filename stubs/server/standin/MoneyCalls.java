// Stand-in backend: recharge and withdraw, with their records.
package standin;

class MoneyCalls {

	static void register(final Server s) {
	}
}
