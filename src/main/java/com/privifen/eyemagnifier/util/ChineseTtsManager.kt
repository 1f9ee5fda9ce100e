/*
 * Wraps one TextToSpeech engine. init creates it with this object as the init listener. onInit
 * sets Chinese, the stored speed and a progress listener, then marks the engine ready and speaks
 * any pending text. After release shuts the engine down, init must be called again before anything
 * is spoken.
 */
package com.privifen.eyemagnifier.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * Reads text aloud in Chinese through the system TextToSpeech. Speech asked for before the engine
 * is ready waits and is spoken once it is. The callbacks run on the main thread.
 */
class ChineseTtsManager(private val context: Context) : TextToSpeech.OnInitListener {

    private var tts: TextToSpeech? = null
    private var ready = false
    /**
     * Holds only the latest text asked for before the engine is ready; earlier requests are
     * replaced.
     */
    private var pendingText: String? = null
    /**
     * Kept so that a speed set before the engine exists is applied in onInit.
     */
    private var speechSpeed = 1.0f
    private val mainHandler = Handler(Looper.getMainLooper())

    private var onDone: (() -> Unit)? = null
    private var onStart: (() -> Unit)? = null
    private var onError: (() -> Unit)? = null

    fun setOnDoneCallback(callback: () -> Unit) { onDone = callback }

    fun setOnStartCallback(callback: () -> Unit) { onStart = callback }

    fun setOnErrorCallback(callback: () -> Unit) { onError = callback }

    fun init() {
        tts = createTts(this)
    }

    override fun onInit(status: Int) {
        val engine = tts
        // On failure ready stays false, so pending text is never spoken and later speak calls only
        // queue.
        if (status != TextToSpeech.SUCCESS || engine == null) {
            onError?.invoke()
            return
        }
        engine.language = Locale.SIMPLIFIED_CHINESE
        engine.setSpeechRate(speechSpeed)
        engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            // The engine calls these on its own thread; posting moves the callbacks to the main
            // looper.
            override fun onStart(utteranceId: String?) { mainHandler.post { onStart?.invoke() } }
            override fun onDone(utteranceId: String?) { mainHandler.post { onDone?.invoke() } }
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) { mainHandler.post { onError?.invoke() } }
        })
        ready = true
        pendingText?.let { speak(it) }
        pendingText = null
    }

    fun speak(text: String) {
        if (!ready) {
            pendingText = text
            return
        }
        // QUEUE_FLUSH cuts off whatever is playing. The utterance id is the text's hash, so
        // identical texts share an id.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text.hashCode().toString())
    }

    fun stop() {
        tts?.stop()
    }

    fun setSpeechSpeed(speed: Float) {
        speechSpeed = speed
        tts?.setSpeechRate(speed)
    }

    fun release() {
        tts?.stop()
        tts?.shutdown()
        tts = null
        ready = false
    }

    companion object {
        @JvmStatic
        fun createTts(manager: ChineseTtsManager): TextToSpeech = TextToSpeech(manager.context, manager)

        /** Speech rates as a list, in the given order. */
        @JvmStatic
        fun convertFloats(values: FloatArray): List<Float> = values.toList()
    }
}
