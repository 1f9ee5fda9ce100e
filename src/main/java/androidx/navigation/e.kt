package androidx.navigation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.privifen.eyemagnifier.R
import com.privifen.eyemagnifier.ui.ralderia.RaldeRiaFragment
import com.privifen.eyemagnifier.ui.fontscale.FontScaleFragment
import com.privifen.eyemagnifier.ui.weather.CityPickerFragment

/**
 * Click listener shared by several screens; [a] selects the action, [b] is the index or
 * destination id and [c] the object the action works on.
 */
class e : View.OnClickListener {
    /**
     * a picks the action: 0 navigates, 1 jumps within the drug list, 2 picks a font preset, 3
     * picks a city, and any other value picks a province.
     */
    @JvmField val a: Int
    @JvmField val b: Int
    @JvmField val c: Any?

    constructor(destinationId: Int, args: Bundle?) {
        // The two-argument constructor always creates a navigation action, with b as the
        // destination id and c as the optional arguments.
        a = 0
        b = destinationId
        c = args
    }

    constructor(target: Any?, index: Int, kind: Int) {
        a = kind
        c = target
        b = index
    }

    override fun onClick(view: View) {
        when (a) {
            0 -> Navigation.findNavController(view).navigate(b, c as Bundle?)
            1 -> {
                // Jump ahead by the given offset from the current entry
                val fragment = c as RaldeRiaFragment
                // b counts entries skipped after the next one. For example, currentIndex 2 and b 0
                // give 3, and b 1 gives 4.
                val newIndex = fragment.currentIndex + 1 + b
                // A jump past the last entry does nothing. The index never wraps.
                if (newIndex < fragment.drugNames.size) {
                    // Stops current speech and turns continuous reading off before the new entry
                    // is shown.
                    fragment.ttsManager?.stop()
                    fragment.speechPaused = false
                    fragment.currentIndex = newIndex
                    fragment.refreshDisplay()
                }
            }
            2 -> {
                val fragment = c as FontScaleFragment
                // b is both the preset map key and the card's view id. An unknown key returns
                // before anything changes.
                val value = fragment.presets[b] ?: return
                fragment.currentScale = value.scale
                // 更新所有卡片选中状态
                fragment.presets.forEach { (key, _) ->
                    val card = fragment.binding!!.root.findViewById<MaterialCardView>(key)
                    // Every card is repainted, so only the card whose id equals b looks selected.
                    if (key == b) {
                        card?.setCardBackgroundColor(fragment.requireContext().getColor(R.color.font_preset_card_selected_bg))
                        card?.findViewById<TextView>(android.R.id.text1)
                            ?.setTextColor(fragment.requireContext().getColor(R.color.font_preset_selected_text))
                        card?.findViewById<TextView>(android.R.id.text2)
                            ?.setTextColor(fragment.requireContext().getColor(R.color.font_preset_selected_text))
                    } else {
                        card?.setCardBackgroundColor(fragment.requireContext().getColor(R.color.font_preset_card_bg))
                        card?.findViewById<TextView>(android.R.id.text1)
                            ?.setTextColor(fragment.requireContext().getColor(R.color.font_preset_title))
                        card?.findViewById<TextView>(android.R.id.text2)
                            ?.setTextColor(fragment.requireContext().getColor(R.color.font_preset_subtitle))
                    }
                }
                fragment.updateLabel()
                // 立即保存
                fragment.requireContext().getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
                    .edit().putFloat("font_user_scale", fragment.currentScale).apply()
            }

            3 -> {
                val comp = c as CityPickerFragment.CityAdapter
                comp.onCityClick(b)
            }

            else -> {
                // Any kind other than 0 to 3 ends up here, so c must be a ProvinceAdapter or the
                // cast throws.
                val comp = c as CityPickerFragment.ProvinceAdapter
                comp.onProvinceClick(b)
            }
        }
    }
}
