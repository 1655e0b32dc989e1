/*
 * Shows a privacy consent dialog built from a custom layout with MaterialDialog. The agree and
 * exit buttons both dismiss the dialog and then forward the click to the caller's listeners, so
 * the caller decides what agreeing or exiting does. Two text links open PrivacyActivity with
 * extra_type set to "agreement" or "privacy". Two checkboxes share one listener that enables the
 * agree button only while both are checked. Outside touches and cancel are turned off, so within
 * this code the dialog is left only through the two buttons.
 */
package com.cyvirel.tms

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView

/**
 *
 * @param onClickConfirm  确定
 * @param onClickExit  退出
 */
fun showPrivacyDialog(context: Context, onClickConfirm: View.OnClickListener, onClickExit:View.OnClickListener) {
    val dialog = MaterialDialog(context)
        .customView(R.layout.layout_dialog_privacy, scrollable = true, noVerticalPadding = true, dialogWrapContent = true)
    val customView = dialog.getCustomView()
    // After any checkbox change its enabled state is set by the shared listener below; until then
    // it keeps whatever state the layout gives it.
    val btnAgree = customView.findViewById<Button>(R.id.btn_agree)
    btnAgree.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            // Dismissed before the caller's listener runs, so that handler sees the dialog already
            // closed.
            dialog.dismiss()
            onClickConfirm.onClick(view)
        }
    })
    customView.findViewById<TextView>(R.id.btn_exit)
        .setOnClickListener(object :View.OnClickListener{
        override fun onClick(view: View?) {
            dialog.dismiss()
            onClickExit.onClick(view)
        }

    })
    customView.findViewById<TextView>(R.id.tv_agreement).setOnClickListener(object :View.OnClickListener{
        override fun onClick(view: View?) {
            // The dialog stays open behind the started activity; the two links differ only in the
            // extra_type value.
            context.startActivity(Intent(context,PrivacyActivity::class.java).putExtra("extra_type", "agreement"))
        }

    })
    customView.findViewById<TextView>(R.id.tv_privacy).setOnClickListener(object :View.OnClickListener{
        override fun onClick(view: View?) {
            context.startActivity(Intent(context,PrivacyActivity::class.java).putExtra("extra_type", "privacy"))
        }

    })

    val cbAgreement = customView.findViewById<CheckBox>(R.id.cb_agreement)
    val cbPrivacy = customView.findViewById<CheckBox>(R.id.cb_privacy)
    // Reads both boxes on every change instead of using isChecked, e.g. agreement checked and
    // privacy unchecked gives false and keeps the button disabled.
    val listener :CompoundButton.OnCheckedChangeListener=object:CompoundButton.OnCheckedChangeListener{
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            btnAgree.isEnabled = cbAgreement.isChecked && cbPrivacy.isChecked;
        }
    }
    cbAgreement.setOnCheckedChangeListener(listener)
    cbPrivacy.setOnCheckedChangeListener(listener)
    dialog.cancelOnTouchOutside(false)
    dialog.cancelable(false)
    dialog.show()
}
