package unnamed;

import android.net.Uri;

import androidx.lifecycle.LiveData;

/** What a message's details form asks of its view model. */
public final class PostContract {
    private PostContract() {
    }

    public interface PostActions {
        /** The form's picture was tapped: asks the screen for a picture. */
        void requestImage();

        /** True when the picture changed. */
        LiveData<Boolean> getImageUpdated();

        /** The picture, or null. */
        Uri getImageUri();
    }
}
