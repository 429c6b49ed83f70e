// Stand-in backend: sign-up and login (phone, SMS code, password; login and pay password set, change and recovery steps).
package standin;

class LoginCalls {

	static void register(final Server s) {
	}
}
