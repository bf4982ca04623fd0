/*
 * Stand-in for Google+ sign-in (served by no registry): the account and profile of the Google
 * account that the GoogleApiClient signed in with. The device account holds no name or photo, so
 * the name is the part of the address before '@' and there is no photo.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<PlusOptions>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Accounts AccountApi = new Accounts();
    public static final People PeopleApi = new People();

    public static final class PlusOptions {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    public static final class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            String name = client.getAccount().name;
            return new Person(name.split("@")[0], null);
        }
    }
}
