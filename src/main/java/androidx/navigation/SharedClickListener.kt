/*
 * One click listener class serves navigation buttons, the drug-list jump buttons, the font preset
 * cards and both city-picker lists, with the mode picking the branch. The two-argument constructor
 * always builds a navigation listener, while the three-argument one takes its mode explicitly.
 * Branches change their subject's state directly. The drug branch stops speech and moves
 * currentIndex before refreshDisplay. The font branch sets currentScale, repaints every preset
 * card, calls updateLabel and saves the scale.
 */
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
 * Click listener shared by several screens; [mode] selects the action, [param] is the index or
 * destination id and [subject] the object the action works on.
 */
class SharedClickListener : View.OnClickListener {
    /**
     * mode picks the action: 0 navigates, 1 jumps within the drug list, 2 picks the font preset, 3
     * picks the city, and any other value picks the province.
     */
    @JvmField val mode: Int
    /**
     * In mode 0 this is a destination id. In other modes it is an index, offset or preset key, and
     * the mode decides which.
     */
    @JvmField val param: Int
    /**
     * In mode 0 this is an optional Bundle; otherwise it is the fragment or adapter the branch
     * casts it to without checking.
     */
    @JvmField val subject: Any?

    constructor(destinationId: Int, args: Bundle?) {
        // The two-argument constructor always creates the navigation action, with param as the
        // destination id and subject as the optional arguments.
        mode = 0
        param = destinationId
        subject = args
    }

    /**
     * The argument order is target, index, kind, so a kind of 0 also makes a navigation listener
     * that treats target as its Bundle.
     */
    constructor(target: Any?, index: Int, kind: Int) {
        mode = kind
        subject = target
        param = index
    }

    override fun onClick(view: View) {
        when (mode) {
            // A null subject navigates with no arguments, and a subject that is not a Bundle
            // throws ClassCastException.
            0 -> Navigation.findNavController(view).navigate(param, subject as Bundle?)
            1 -> {
                // Jump ahead by the given offset from the current entry
                val fragment = subject as RaldeRiaFragment
                // param counts entries skipped after the next one. For example, currentIndex 2 and param 0
                // give 3, and param 1 gives 4.
                val newIndex = fragment.currentIndex + 1 + param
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
                val fragment = subject as FontScaleFragment
                // param is both the preset map key and the card's view id. An unknown key returns
                // before anything changes.
                val value = fragment.presets[param] ?: return
                // currentScale is set before the repaint, and the value saved below is read back
                // from it.
                fragment.currentScale = value.scale
                // 更新所有卡片选中状态
                fragment.presets.forEach { (key, _) ->
                    val card = fragment.binding!!.root.findViewById<MaterialCardView>(key)
                    // Every card is repainted, so only the card whose id equals param looks selected.
                    if (key == param) {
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
                val comp = subject as CityPickerFragment.CityAdapter
                // param is fixed when the listener is created, so the adapter always receives the
                // index this listener was built with.
                comp.onCityClick(param)
            }

            else -> {
                // Any kind other than 0 to 3 ends up here, so subject must be the ProvinceAdapter or the
                // cast throws.
                val comp = subject as CityPickerFragment.ProvinceAdapter
                comp.onProvinceClick(param)
            }
        }
    }
}
