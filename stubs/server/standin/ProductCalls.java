// Stand-in backend: products and investing (list, detail, bid records, order, cashier, payment).
package standin;

class ProductCalls {

	static void register(final Server s) {
	}
}
