/*
 * This screen lets the user photograph or pick an image, shows it as a preview, runs ML Kit text
 * recognition on it and turns the recognized lines into a list it shows and reads aloud. Camera
 * and gallery buttons go through permission launchers to image launchers, which all end in
 * showPreview. The recognize button passes the previewed bitmap to recognizeText. That method
 * filters the lines into drugNames, resets currentIndex, saves a record, then calls refreshDisplay
 * and speakCurrent. The prev and next buttons move currentIndex. binding exists only between
 * onCreateView and onDestroyView, so the async callbacks check it for null first.
 */
package com.privifen.eyemagnifier.ui.ralderia

import app.ralderia.DrugAccountStore
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.databinding.FragmentRaldeRiaBinding
import com.privifen.eyemagnifier.util.ChineseTtsManager
import com.tencent.mmkv.MMKV
import lannelix.actions.RaldeRiaClickListener
import lannelix.actions.RaldeRiaProgressAction
import records.DrugRecord
import storage.AppGlobals
import java.util.UUID

class RaldeRiaFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; every non-callback use asserts it
     * non-null, so these members must only run while the view exists.
     */
    var binding: FragmentRaldeRiaBinding? = null

    /**
     * Index into drugNames; prev and next keep it within 0 until size, and each successful
     * recognition resets it to 0.
     */
    var currentIndex: Int = 0 // 当前第一行药名的下标
    /**
     * Holds whole filtered OCR lines, including text after the first comma, not just the name
     * segment.
     */
    var drugNames: List<String> = emptyList()
    /**
     * Set back to false by both the TTS start and done callbacks.
     */
    var speechPaused: Boolean = false

    // OCR 识别中状态
    var recognitionBusy: Boolean = false

    var ttsManager: ChineseTtsManager? = null
    /**
     * Updated only when a recognition yields at least one valid line.
     */
    var currentText: String = ""

    private val pickImageLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            // Errors opening the URI are swallowed; a null stream or an undecodable image ends the
            // chain quietly with no preview and no message.
            runCatching { requireContext().contentResolver.openInputStream(it) }.getOrNull()
                ?.use { stream -> BitmapFactory.decodeStream(stream) }
                ?.let(::showPreview)
        }
    }

    // TakePicturePreview：直接回调 Bitmap
    val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicturePreview()
    ) { bmp ->
        bmp?.let { showPreview(it) }
    }

    /**
     * Used by openGallery only when the read permission is missing; on grant it opens the same
     * picker.
     */
    private val galleryPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) pickImageLauncher.launch("image/*")
        else Toast.makeText(requireContext(), "缺少相册权限，无法选图", Toast.LENGTH_SHORT).show()
    }

    /**
     * The camera button always goes through this request; if the permission is already held, the
     * result is granted without a dialog.
     */
    val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) takePictureLauncher.launch(null)
        else Toast.makeText(requireContext(), "缺少相机权限，无法拍照", Toast.LENGTH_SHORT).show()
    }

    fun openGallery() {
        // From API 33, image reads need READ_MEDIA_IMAGES instead of the storage permission.
        val reads = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
                    else Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(requireContext(), reads) ==
            PackageManager.PERMISSION_GRANTED) {
            pickImageLauncher.launch("image/*")
        } else {
            galleryPermissionLauncher.launch(reads)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRaldeRiaBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both stores are assigned here, before any handler that saves records can run.
        MMKV.initialize(requireContext())
        AppGlobals.raldeRiaStorage = MMKV.mmkvWithID("drug_record_storage")
        MMKV.initialize(requireContext())
        DrugAccountStore.store = MMKV.mmkvWithID("drug_account_storage")

        // The callbacks are registered before init() is called.
        ttsManager = ChineseTtsManager(requireContext()).apply {
            setOnDoneCallback {
                // 朗读结束：复位暂停状态
                speechPaused = false
            }
            setOnStartCallback {
                // 播放开始
                speechPaused = false
            }
            setOnErrorCallback {
                Toast.makeText(requireContext(), "TTS初始化失败", Toast.LENGTH_SHORT).show()
            }
            init()
        }

        binding!!.playPauseButton.setOnClickListener { speakCurrent() }

        binding!!.cameraButton.setOnClickListener {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
        binding!!.galleryButton.setOnClickListener { openGallery() }
        // The preview holds a BitmapDrawable only after showPreview; until then the cast yields
        // null and a toast is shown instead.
        binding!!.recognizeButton.setOnClickListener {
            // 识别当前预览图
            val bitmap = (binding!!.previewImage.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) {
                recognizeText(bitmap)
            } else {
                Toast.makeText(requireContext(), "没有可识别的图片", Toast.LENGTH_SHORT).show()
            }
        }
        binding!!.prevButton.setOnClickListener {
            if (currentIndex > 0) {
                currentIndex--
                refreshDisplay()
            }
        }
        binding!!.nextButton.setOnClickListener {
            if (currentIndex + 1 < drugNames.size) {
                currentIndex++
                refreshDisplay()
            }
        }

        binding!!.speedNormalButton.setOnClickListener { highlightSpeedButton(binding!!.speedNormalButton, 1.0f) }
        binding!!.speedMediumButton.setOnClickListener { highlightSpeedButton(binding!!.speedMediumButton, 1.5f) }
        binding!!.speedFastButton.setOnClickListener { highlightSpeedButton(binding!!.speedFastButton, 2.0f) }
        binding!!.btnFontSize.setOnClickListener(RaldeRiaClickListener(this, 3))
        binding!!.btnSaveToAccount.setOnClickListener(RaldeRiaClickListener(this, 4))
        binding!!.chipSpeedSlow.setOnClickListener(RaldeRiaClickListener(this, 5))
        binding!!.chipSpeedNormal.setOnClickListener(RaldeRiaClickListener(this, 6))
        binding!!.chipSpeedFast.setOnClickListener(RaldeRiaClickListener(this, 7))

        // 点击后续项：朗读该项
        for ((idx, tv) in listOf(binding!!.nextItemText1, binding!!.nextItemText2, binding!!.nextItemText3).withIndex()) {
            tv.setOnClickListener {
                // Example: with currentIndex 2, tapping the second slot (idx 1) speaks
                // drugNames[4]; currentIndex is not changed.
                val targetIndex = currentIndex + 1 + idx
                if (targetIndex in drugNames.indices) {
                    val text = drugNames[targetIndex]
                    ttsManager?.speak(text)
                }
            }
        }

        refreshDisplay()
    }

    // ========== 返回后自动恢复 ==========
    override fun onResume() {
        super.onResume()
        val ctx = requireContext()
        // One-shot request stored elsewhere; it is reset to "none" before acting, so a later
        // resume does not repeat it.
        val prefs = ctx.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
        val pending = prefs.getString("listen_pending_action", "none") ?: "none"
        if (pending != "none") {
            ctx.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
                .edit().putString("listen_pending_action", "none").apply()
        }
        // post defers the launch until after the view's pending work; the album path opens the
        // picker without the permission check that openGallery does.
        when (pending) {
            "camera" -> binding!!.root.post { cameraPermissionLauncher.launch(Manifest.permission.CAMERA) }
            "album" -> binding!!.root.post { pickImageLauncher.launch("image/*") }
        }
    }

    // MlKit 文字识别，成功后重建药品名表
    fun recognizeText(bitmap: Bitmap) {
        // Each outcome path below hides the bar again, except a success with no valid lines.
        binding!!.loadingBar.visibility = View.VISIBLE
        val inputImage = com.google.mlkit.vision.common.InputImage.fromBitmap(bitmap, 0)
        // A new client is made per call and closed in the complete listener, which runs after
        // success or failure.
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        recognizer
            .process(inputImage)
            .addOnSuccessListener { result: Text ->
                recognitionBusy = false
                // The result can arrive after the user has left and the view is gone.
                if (binding == null) return@addOnSuccessListener
                // A null or whitespace-only result becomes empty and shows the placeholder state.
                val text = result.text?.trim().orEmpty()
                if (text.isEmpty()) {
                    binding!!.loadingBar.visibility = View.GONE
                    binding!!.currentItemText.text = getString(R.string.drug_record_cleared_label)
                    binding!!.nextItemText1.visibility = View.GONE
                    binding!!.nextItemText2.visibility = View.GONE
                    binding!!.nextItemText3.visibility = View.GONE
                    Toast.makeText(requireContext(), "未检测到文本，显示空占位", Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                } else {
                    binding!!.loadingBar.visibility = View.GONE
                    // 预期:第一个名称,第二三四个非空,每行以,分割
                    // 格式: "药名, 法华利2#, 法匹比拉1#, 复方醋酸钠注射液1#"
                    // 校验: 第一个逗号前非空=药品名
                    val lines = text.lines()
                    // 筛选有效行：含退款的行过滤掉
                    val filteredLines = lines.filter { line ->
                        val firstComma = line.indexOf(',')
                        // Only an ASCII comma counts, and a comma at index 0 rejects the line:
                        // "阿司匹林, 2#" is kept, ", 2#" and a line with no comma are dropped.
                        if (firstComma <= 0) return@filter false
                        val firstSegment = line.substring(0, firstComma).trim()
                        if (firstSegment.contains("退款") || firstSegment.contains("已退款")) {
                            return@filter false
                        }
                        true
                    }
                    // Example: 5 raw lines with 3 kept gives 2, shown as the filtered count in the
                    // toast.
                    val invalidLines = lines.size - filteredLines.size

                    // When nothing is valid, the previous list, index and text stay as they were.
                    if (filteredLines.isEmpty()) {
                        Toast.makeText(requireContext(), "未识别到有效药品行", Toast.LENGTH_SHORT).show()
                        return@addOnSuccessListener
                    }

                    currentIndex = 0
                    drugNames = filteredLines
                    currentText = text
                    binding!!.tvRecognizedText.text = text
                    // The new record is put in front of the loaded list, so it comes first. Its
                    // title is the first kept line and its body is all kept lines joined by
                    // newlines.
                    AppGlobals.saveDrugRecords(listOf(DrugRecord(UUID.randomUUID().toString(), filteredLines[0], filteredLines.joinToString("\n"), System.currentTimeMillis())) + AppGlobals.loadDrugRecords())
                    refreshDisplay()
                    // Runs after refreshDisplay, with currentIndex already 0, so it reads the
                    // first kept line.
                    speakCurrent()

                    // Checks use the raw lines. Example: with one kept line the toast says the
                    // result must be multi-line, even though that line is still shown and saved.
                    // If the second raw line has no comma, the format message is shown. Otherwise
                    // the success text appears whether or not a colon is present.
                    val hasColon = lines[0].contains(':')
                    val followFmt = lines.size >= 2 && lines.getOrNull(1)?.contains(',') == true
                    val msg = when {
                        filteredLines.size <= 1 -> "识别结果必须是多行"
                        lines.size == 1 -> "识别结果必须是多行"
                        !followFmt -> "识别结果不符合要求 格式:第一行任意,后面N行每行以,分割"
                        !hasColon -> "识别成功 (${filteredLines.size}行)${if (invalidLines > 0) ",过滤${invalidLines}行" else ""}"
                        else -> "识别成功 (${filteredLines.size}行)${if (invalidLines > 0) ",过滤${invalidLines}行" else ""}"
                    }
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener { e: Exception ->
                recognitionBusy = false
                if (binding == null) return@addOnFailureListener
                binding!!.loadingBar.visibility = View.GONE
                Toast.makeText(requireContext(), "识别失败:${e.message}", Toast.LENGTH_SHORT).show()
            }
            .addOnCompleteListener { recognizer.close() }
    }

    // 倍速按钮：选中状态切换背景/文字色 + 实际设置 TTS 倍速
    fun highlightSpeedButton(selected: TextView, speed: Float) {
        // The speed is applied first; the loop then styles exactly one of the three buttons as
        // selected.
        ttsManager?.setSpeechSpeed(speed)
        for (tv in listOf(binding!!.speedNormalButton, binding!!.speedMediumButton, binding!!.speedFastButton)) {
            val isTarget = tv == selected
            tv.setBackgroundResource(
                if (isTarget) R.drawable.speed_button_bg
                else R.drawable.speed_button_bg_unselected
            )
            tv.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (isTarget) R.color.primary_blue else R.color.accent_text
                )
            )
        }
    }

    /**
     * Only shows the image; recognition waits for the recognize button.
     */
    fun showPreview(bitmap: Bitmap) {
        binding!!.previewImage.setImageBitmap(bitmap)
        binding!!.previewImage.visibility = View.VISIBLE
        binding!!.placeholderImage.visibility = View.GONE
    }

    fun speakCurrent() {
        val size = drugNames.size
        // Does nothing for an empty list, so it is safe before any recognition.
        if (currentIndex in 0 until size) {
            ttsManager?.speak(drugNames[currentIndex])
        }
    }

    fun refreshDisplay() {
        // Runs before the empty check, so it is invoked on every refresh.
        RaldeRiaProgressAction(this, 1).invoke()
        // 空列表：显示占位文本，隐藏后续槽位，进度复位
        if (drugNames.isEmpty()) {
            binding!!.currentItemText.text = getString(R.string.drug_record_cleared_label)
            binding!!.nextItemText1.visibility = View.GONE
            binding!!.nextItemText2.visibility = View.GONE
            binding!!.nextItemText3.visibility = View.GONE
            binding!!.progressIndicator.progress = 0
            return
        }
        // 当前项
        binding!!.currentItemText.text = drugNames[currentIndex]

        // 底部快速槽：备[0]=current+1, 备[1]=current+2, 备[2]=current+3
        for ((i, tv) in listOf(binding!!.nextItemText1, binding!!.nextItemText2, binding!!.nextItemText3).withIndex()) {
            // Example: size 5 and currentIndex 3 show slot 4 and hide the next two slots.
            val slot = currentIndex + 1 + i
            if (slot < drugNames.size) {
                tv.visibility = View.VISIBLE
                tv.text = drugNames[slot]
                tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.accent_text))
            } else {
                tv.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        // TTS is released while the view is still alive. binding is cleared last, so OCR results
        // that arrive later find null and return.
        ttsManager?.release()
        ttsManager = null
        super.onDestroyView()
        binding = null
    }

}
