package sylavia.babycabs.core.ui.base;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: tells a hosting Listener when it is attached and detached, and
 * speaks short messages aloud.
 */
public class BaseFragment extends Fragment {

    public interface Listener {
        void onFragmentAttached(Fragment fragment);

        void onFragmentDetached(Fragment fragment);
    }

    private TextToSpeech mTextToSpeech;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            ((Listener) activity).onFragmentAttached(this);
        }
    }

    @Override
    public void onDetach() {
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentDetached(this);
        }
        super.onDetach();
    }

    /**
     * The engine starts on the first call; that first text is spoken once it is ready.
     */
    protected void speakOut(final String text) {
        if (mTextToSpeech == null) {
            mTextToSpeech = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });
        } else {
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public void onDestroy() {
        if (mTextToSpeech != null) {
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
