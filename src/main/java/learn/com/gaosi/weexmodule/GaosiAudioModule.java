/*
 * Plays bundled sound clips for script callers through one SoundPool. gsPlayAudio loads
 * assets/audio/<name>.mp3 and starts it from the load-complete callback, which also saves the
 * stream id. gsStopAudio pauses that saved stream. streamId is the only state the two calls share,
 * so stopping reaches only the most recently started playback.
 */
package learn.com.gaosi.weexmodule;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.IOException;

public class GaosiAudioModule extends WXModule {
    private SoundPool soundPool;
    private int streamId;

    public GaosiAudioModule() {
        // Allows up to 10 streams at once on the system audio stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);

    }

    @JSMethod(uiThread = true)
    public void gsPlayAudio(String options,String cb){
        try {

            JSONObject jsonObject = JSONObject.parseObject(options);
            String name = jsonObject.getString("name");
            // Example: {"name":"ding"} resolves to audio/ding.mp3 under assets. openFd works only
            // on assets stored uncompressed.
            final String file = "audio/"+name+".mp3";
            AssetFileDescriptor fd = mWXSDKInstance.getContext().getAssets().openFd(file);
            soundPool.load(fd, 1);
            fd.close();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Plays at full volume on both channels, with no loop and normal rate. The
                    // returned id replaces the one gsStopAudio will pause.
                    streamId = soundPool.play(sampleId,1,1,0,0,1);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    @JSMethod(uiThread = true)
    public void gsStopAudio(String options,String cb){
        // Pauses the stream that the latest play() started.
        soundPool.pause(streamId);
    }
}
