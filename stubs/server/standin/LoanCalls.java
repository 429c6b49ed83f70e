// Stand-in backend: the loan application (instalments, review, personal, work and contact information, attachments).
package standin;

class LoanCalls {

	static void register(final Server s) {
	}
}
