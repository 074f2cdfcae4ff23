// Stand-in for Play Games' Games entry point (play-services-games is not in this build).
// signOut disconnects the client; Achievements keeps the ids unlocked through a connected client.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Games {
    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }

    public static final class Achievements {
        private static final Set<String> unlocked = new LinkedHashSet<>();

        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        /** Records the id; an unlock through a client that is not connected is dropped (logged). */
        public static void unlock(GoogleApiClient client, String id) {
            if (!client.isConnected()) {
                Log.w("Games", "unlock " + id + " ignored: client not connected");
                return;
            }
            synchronized (unlocked) {
                unlocked.add(id);
            }
        }

        /** Test-only: the ids unlocked so far, in unlock order. */
        public static List<String> getUnlockedIdsForTest() {
            synchronized (unlocked) {
                return new ArrayList<>(unlocked);
            }
        }

        /** Test-only: forgets every unlocked id. */
        public static void resetForTest() {
            synchronized (unlocked) {
                unlocked.clear();
            }
        }
    }
}
