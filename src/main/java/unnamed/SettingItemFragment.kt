/*
 * Shows one setting screen: a switch that turns a feature on or off, with three radio choices
 * under it that can only be used while the switch is on. A SettingItem carries every text and both
 * callbacks. show puts the fragment into the activity's placeholder, onCreateView inflates the
 * binding, and onViewCreated fills in the texts, binds the choices and attaches the listeners.
 * Switch changes reach onCheckedChanged and then refresh the enabled look, and radio changes reach
 * onSingleChoiceSelected as a text and an index.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import com.oblabex.cryptocyrrency.R

class SettingItemFragment() : BaseFragment() {
    private lateinit var settingItem: SettingItem

    constructor(settingItem: SettingItem) : this() {
        this.settingItem = settingItem
    }

    /**
     * Choice lists that are not empty must hold at least three entries, because indices 0 to 2 are
     * read. defaultSelectedChoice must be non-null because bindChoices asserts it, and any value
     * outside 0 to 2 selects the first button.
     */
    data class SettingItem(
        val initialState: Boolean,
        val title: String,
        val description: String,
        val enableTitle: String,
        val defaultSelectedChoice: Int?,
        val titleOfSingleChoice: String?,
        val listOfChoices: List<String>?,
        val listOfDescChoices: List<String>?,
        val onSingleChoiceSelected: ((String, Int) -> Unit)?,
        val onCheckedChanged: (Boolean, Context) -> Unit
    )
/**
 * Set in onCreateView, so any access before that throws.
 */
private lateinit var binding: FragmentSettingItemBinding
    companion object {

        fun show(
            activity: FragmentActivity,
            settingItem: SettingItem,
            tag: ScreenTag
        ) {
            // A fragment already registered under the tag is reused, and that fragment keeps the
            // SettingItem it was built with, so the settingItem passed here is then ignored.
            val fragment = activity.supportFragmentManager.findFragmentByTag(tag.key)
                ?: SettingItemFragment(settingItem)

            // Adding to the back stack under the same key lets back navigation undo the replace.
            activity.supportFragmentManager.beginTransaction().addToBackStack(tag.key).replace(
                R.id.fragment_placeholder,
                fragment,
                tag.key
            ).commit()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding=FragmentSettingItemBinding.inflate(inflater,container,false);
return  binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The system recreates the screen without its item, whose callbacks can't be saved: it
        // closes, and the screen that opened it shows again.
        if (!::settingItem.isInitialized) return parentFragmentManager.popBackStack()
        binding.backButton.setOnClickListener { onButtonClick(it) }
        binding.titleText.setText(settingItem.title)
        binding.descriptionText.setText(settingItem.description)
        binding.enableSwitch.setText(settingItem.enableTitle)
        binding.singleChoiceTitle.setText(settingItem.titleOfSingleChoice)
        binding.choiceGroup.isEnabled=settingItem.initialState

        // The switch is checked before its listener is attached at the listener line below, so
        // this initial state never calls onCheckedChanged.
        binding.enableSwitch.isChecked = settingItem.initialState


        bindChoices()


        binding.enableSwitch.setOnCheckedChangeListener { button, isChecked -> onCheckedChange(button, isChecked) }
        applyEnabledState(settingItem.initialState)



    }

    private fun onButtonClick(view: View) {

        parentFragmentManager.popBackStack()
    }

    private fun onCheckedChange(button: CompoundButton, isChecked: Boolean) {
        // The callback runs first and the choices' enabled look is refreshed afterwards.
        settingItem.onCheckedChanged(
            isChecked,
            AppContext.get()
        )
        applyEnabledState(isChecked)
    }

    private fun bindChoices() {

        // Bind titles
        settingItem.listOfChoices
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                binding.firstChoiceTitle.text = it[0]
                binding.secondChoiceTitle.text = it[1]
                binding.thirdChoiceTitle.text = it[2]
            }

        // Bind descriptions
        settingItem.listOfDescChoices
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                binding.firstChoiceDescription.text = it[0]
                binding.secondChoiceDescription.text = it[1]
                binding.thirdChoiceDescription.text = it[2]
            }

        // The listener is attached before the default button is checked, so checking it runs
        // onRadioChanged and reports the default through onSingleChoiceSelected on every view
        // creation.
        binding.choiceGroup.setOnCheckedChangeListener { group, checkedId -> onRadioChanged(group, checkedId) }
        // Select default
        val selected = when (settingItem.defaultSelectedChoice!!) {
            // Fragment.view is already set during onViewCreated, so these lookups find the
            // buttons.
            0 -> view?.findViewById<RadioButton>(R.id.rb1)
            1 -> view?.findViewById<RadioButton>(R.id.rb2)
            2 -> view?.findViewById<RadioButton>(R.id.rb3)
            else -> view?.findViewById<RadioButton>(R.id.rb1)
        }

        selected!!.isChecked = true


    }

    private fun onRadioChanged(group: RadioGroup, checkedId: Int) {
        // A cleared group reports the id -1, the lookup then returns null, and nothing is
        // reported.
        val selected = view?.findViewById<RadioButton>(checkedId)
        selected?.let {
            // The checked button's id is turned into an index, for example rb2 gives 1, and an
            // unknown id falls back to 0.
            val index = when (it.id) {
                R.id.rb1 -> 0
                R.id.rb2 -> 1
                R.id.rb3 -> 2
                else -> 0
            }
            settingItem.onSingleChoiceSelected?.invoke(
                it.text.toString(),
                index
            )
        }
    }

    private fun applyEnabledState(enable: Boolean) {
        binding.firstChoice.isEnabled = enable
        binding.secondChoice.isEnabled = enable
        binding.thirdChoice.isEnabled = enable
        binding.choiceGroup.isEnabled = enable
        // Disabled choices stay visible but are dimmed to 30% opacity.
        val alpha = if (enable) 1f else 0.3f
        binding.choiceGroup.alpha = alpha
        binding.choicesLayout.alpha = alpha
        binding.singleChoiceTitle.alpha = alpha

    }

}
