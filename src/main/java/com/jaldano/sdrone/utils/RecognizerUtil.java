/*
 * Listens for spoken flight commands with a pocketsphinx n-gram search and forwards them to a
 * CommandListener. The constructor copies the bundled model files in a background task and then
 * builds the recognizer, so startRecognize has no effect on listening until that task finishes.
 * While listening, each new partial hypothesis is cut down to its last word and matched against a
 * fixed set of Chinese and English command words, then turned into flyTo, flyUp or flyDown. Final
 * results, errors and timeouts are only logged.
 */
package com.jaldano.sdrone.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class RecognizerUtil implements RecognitionListener {
    private static final String TAG = "RecognizerUtil";
    /**
     * Name under which the n-gram search is registered and later started; both uses must match.
     */
    private static final String SEARCH_NAME = "plean";
    private SpeechRecognizer recognizer;
    /**
     * Partial results are dropped while this is null.
     */
    public CommandListener commandListener = null;

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    /**
     * Set by startRecognize and cleared by stopRecognize; partial results that arrive while it is
     * false are ignored.
     */
    boolean isListening;

    public RecognizerUtil(Context mContext) {

        // Stored before the task starts because setupRecognizer reads this field to choose the
        // language.
        this.context = mContext;

        new AsyncTask<Void, Void, Exception>() {
            Context context = mContext;

            protected Exception doInBackground(Void... params) {
                try {
                    Assets assets = new Assets(context);
                    // syncAssets returns the local directory that the bundled model files are
                    // copied to.
                    File assetDir = assets.syncAssets();

                    setupRecognizer(assetDir);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure goes to onPostExecute, which only logs it; recognizer then stays
                    // null, and the start, stop and exit calls skip it.
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
                if (result != null) {
                    Log.d(TAG, "result=" + result);
                }
            }


        }.execute();
    }

    /**
     * Sets up the pocketsphinx recognizer.
     */
    private void setupRecognizer(File assetsDir) throws IOException {
        // The recognizer can be configured to perform multiple searches
        // of different kind and switch between them
        String lang="en";
        // Any locale whose language code ends in "zh" picks the Chinese model; every other locale
        // uses English.
        if(isZh(context)){
            lang = "zh";
        }
        Log.d(TAG, "setDictionary=" + new File(assetsDir, "/"+lang+"/text.dic").getAbsolutePath());
        // The acoustic model is the language folder itself, the dictionary is text.dic inside it,
        // and raw logs go to the top asset directory.
        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetsDir, lang))
                .setDictionary(new File(assetsDir, "/"+lang+"/text.dic"))
                .setRawLogDir(assetsDir)
                .getRecognizer();
        recognizer.addListener(this);

        File languageModel = new File(assetsDir, "/"+lang+"/text.lm");
        // The language model text.lm from the same folder backs the named search.
        recognizer.addNgramSearch(SEARCH_NAME, languageModel);
    }

    Context context;
    private boolean isZh(Context context) {

        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    public void startRecognize() {
        if (recognizer != null) {
            Log.d(TAG, "startRecognize");
            // lastStr is reset below even when the recognizer is not ready, so a phrase heard
            // before a restart can match again.
            recognizer.startListening(SEARCH_NAME);
            isListening = true;
        }
        lastStr = null;
    }

    public void stopRecognize() {
        if (recognizer != null) {
            Log.d(TAG, "stopRecognize");
            // stop runs on its own thread so the caller does not wait on the recognizer.
            // isListening is cleared at once, so partial results still on their way are dropped.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recognizer.stop();
                }
            }
            ).start();
        }
        isListening = false;
        lastStr = null;
    }

    public void exitRecognize() {
        Log.d(TAG, "exitRecognize");
        if (recognizer != null) {
            // cancel ends any running search without a result before shutdown releases the
            // recognizer.
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    /**
     * The last partial hypothesis handled, used to skip an identical hypothesis delivered again.
     */
    String lastStr = null;

    @Override
    public void onBeginningOfSpeech() {
        Log.d(TAG, "-----onBeginningOfSpeech-----");
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(TAG, "-----onEndOfSpeech-----");
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {

        if (hypothesis == null) {
            Log.e(TAG, "hypothesis == null");
            return;
        }

        String b = hypothesis.getHypstr();
        if (isListening == false) {
            Log.e(TAG, "!isListening");
            return;
        }
        if (commandListener == null) {
            Log.e(TAG, "commandListener == null");
            return;
        }
        if (b == null) {
            Log.e(TAG, "b == null");
            return;
        }
        // lastStr is updated before matching, so a repeated hypothesis is skipped even when its
        // last word matches no command.
        if (b.equals(lastStr)) {
            Log.e(TAG, "b.equals(lastStr)");
            return;
        }
        lastStr = b;


        // A hypothesis can hold several words, and only the word after the last space is used, so
        // "起飞 向前进" yields "向前进".
        int index = b.lastIndexOf(" ");
        String newb;
        if (index != -1) {
            newb = b.substring(index + 1);
        } else {
            newb = b;
        }

        Log.d(TAG, "onPartialResults: " + newb);

        // -1 means no match and leads to no callback; each Chinese word shares an action with the
        // English word listed after it.
        int control_type = -1;
        switch (newb) {
            case "向前进":
                control_type = 0;
                break;
            case "FORWARD":
                control_type = 1;
                break;
            case "向后退":
                control_type = 2;
                break;
            case "BACKWARD":
                control_type = 3;
                break;
            case "左侧飞":
                control_type = 4;
                break;
            case "TURNLEFT":
                control_type = 5;
                break;
            case "右侧飞":
                control_type = 6;
                break;
            case "TURNRIGHT":
                control_type = 7;
                break;
            case "起飞":
                control_type = 8;
                break;
            case "TAKEOFF":
                control_type = 9;
                break;
            case "下降":
                control_type = 10;
                break;
            case "LAND":
                control_type = 11;
                break;
        }
        // Paired codes share one action: 0-1 front, 2-3 back, 4-5 left, 6-7 right, 8-9 up and
        // 10-11 down, and the matched word is passed along.
        switch (control_type) {
            case 0:
            case 1:
                commandListener.flyTo(CommandListener.front, newb);
                break;
            case 2:
            case 3:
                commandListener.flyTo(CommandListener.back, newb);
                break;
            case 4:
            case 5:
                commandListener.flyTo(CommandListener.left, newb);
                break;
            case 6:
            case 7:
                commandListener.flyTo(CommandListener.right, newb);
                break;
            case 8:
            case 9:
                commandListener.flyUp(newb);
                break;
            case 10:
            case 11:
                commandListener.flyDown(newb);
                break;
        }
    }

    @Override
    public void onResult(Hypothesis results) {
        // Final results are not acted on; commands come only from partial results.
        Log.d(TAG, "-----onResult-----");
    }

    @Override
    public void onError(Exception e) {
        Log.d(TAG, "-----Exception-e----");
    }

    @Override
    public void onTimeout() {
        Log.d(TAG, "-----onTimeout-----");
    }
}
