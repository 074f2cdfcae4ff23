// Stand-in for the Facebook SDK's CallbackManager (the Facebook SDK is not in this build).
// Routes an activity result to the handler registered for its request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** True when a handler was registered for requestCode and took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
