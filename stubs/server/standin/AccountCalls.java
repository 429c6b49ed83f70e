// Stand-in backend: the account centre (real name, bank card, pay password, security check).
package standin;

class AccountCalls {

	static void register(final Server s) {
	}
}
