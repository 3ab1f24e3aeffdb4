/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem.client;

/** The password a client authenticates with, held in a Subject's private credentials. */
public class PasswordCredential {

    private final char[] mPassword;

    public PasswordCredential(String password) {
        mPassword = password.toCharArray();
    }

    public char[] getUserPassword() {
        return mPassword;
    }
}
