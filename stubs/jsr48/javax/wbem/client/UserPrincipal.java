/*
 * Stand-in for the JSR 48 API (javax.cim, javax.wbem): a small working replacement holding only
 * the members this project calls, under the API's names. Not the API itself.
 */
package javax.wbem.client;

import java.security.Principal;

/** The user name a client authenticates with, held in a Subject's principals. */
public class UserPrincipal implements Principal {

    private final String mName;

    public UserPrincipal(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
