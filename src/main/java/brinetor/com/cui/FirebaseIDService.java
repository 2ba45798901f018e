package brinetor.com.cui;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives token refresh events; the override takes no action.
 */
public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIDService";
    @Override
    public void onTokenRefresh() {
    }

    private void sendRegistrationToServer(String token) {
        //You can implement this method to store the token on your server

    }
}
