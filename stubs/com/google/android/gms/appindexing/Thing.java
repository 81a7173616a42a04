/*
 * Stand-in for Google app indexing (a Google service; not served): a named thing with a URL,
 * that nothing reads back.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    public static final class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
