// Stand-in backend: the Mine screens (assets, income, balance moves, holdings, repayments, contract, messages, loan list).
package standin;

class MineCalls {

	static void register(final Server s) {
	}
}
