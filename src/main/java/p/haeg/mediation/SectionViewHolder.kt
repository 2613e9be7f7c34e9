/*
 * bind writes the section header, then rebuilds the item container by turning each ReportItem into
 * a view through rowOf. rowOf picks the layout by item subtype and builds it from small helpers:
 * padded black text views, vertical columns, and bold labels over plain values. Switch rows call
 * back into their item and then into the caller's onChanged.
 */
package p.haeg.mediation

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R

/**
 * Shows one section of the dashboard: its header, then one row per item, built in code inside
 * section_item's item container.
 */
class SectionViewHolder(private val view: LinearLayout) : RecyclerView.ViewHolder(view) {

    /**
     * A layout without these ids fails when the holder is built, since both properties are
     * declared non-null.
     */
    private val header: TextView = view.findViewById(R.id.tv_section_header)
    private val itemsContainer: LinearLayout = view.findViewById(R.id.ll_section_items)

    /**
     * The rows are rebuilt on every bind; a switch change calls onChanged after handing the new
     * state to its item.
     */
    fun bind(section: DashboardSection, onChanged: () -> Unit) {
        val context = view.context
        header.text = section.header.getText(context)
        // Holders are reused for different sections, so the old rows are removed first; without
        // this, each bind would append to the previous rows.
        itemsContainer.removeAllViews()
        section.items.forEach { itemsContainer.addView(rowOf(it, context, onChanged)) }
    }

    /**
     * Used as an expression without an else branch, this when must cover every ReportItem subtype,
     * so adding a subtype requires a branch here.
     */
    private fun rowOf(item: ReportItem, context: Context, onChanged: () -> Unit): View = when (item) {
        is ReportItem.LabelValueItem ->
            labelValue(context, item.label.getText(context), item.value.getText(context))

        is ReportItem.SwitchItem -> column(
            context,
            Switch(context).apply {
                text = item.title.getText(context)
                // The checked state is set before the listener is attached, so filling in the
                // initial value does not call onCheckedChange or onChanged.
                isChecked = item.isChecked()
                setOnCheckedChangeListener { _, checked ->
                    item.onCheckedChange(checked)
                    // onChanged runs only after the item has received the new state, so whatever
                    // it refreshes already sees the change.
                    onChanged()
                }
            },
            text(context, item.description.getText(context))
        )

        // A network without a time limit for a format gets no line for it.
        is ReportItem.AdNetworkItem -> column(
            context,
            *listOfNotNull(
                text(context, item.name, bold = true),
                text(context, context.getString(R.string.ah_network_version_arg, item.sdkVersion)),
                text(context, context.getString(R.string.ah_supported_versions_arg, item.supportedVersionRange)),
                item.interstitialTimeLimit?.let {
                    // listOfNotNull drops missing limits before the spread. With an interstitial
                    // limit of 30 and no rewarded limit, the column gets five lines instead of
                    // six.
                    text(context, context.getString(R.string.ah_interstitial_time_limit_arg, it))
                },
                item.rewardedTimeLimit?.let {
                    text(context, context.getString(R.string.ah_rewarded_time_limit_arg, it))
                },
                text(context, StatusFormatter.format(item.status, context))
            ).toTypedArray()
        )

        is ReportItem.AdFormatHeader -> text(context, item.adFormat.toString(), bold = true)

        is ReportItem.AdFormatItem -> LinearLayout(context).apply {
            // The status icon sits to the left of the status text and its detail, centered
            // vertically against them.
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(ImageView(context).apply { setImageResource(item.adFormatStatus.iconRes()) })
            addView(
                labelValue(
                    context,
                    item.adFormatStatus.statusText().getText(context),
                    item.adFormatStatus.detailText().getText(context)
                )
            )
        }

        is ReportItem.AdFormatUnitIDs ->
            labelValue(context, context.getString(R.string.ah_monitored_ad_unit_ids), item.describe(context))
    }

    private fun labelValue(context: Context, label: String, value: String): View =
        column(context, text(context, label, bold = true), text(context, value))

    private fun column(context: Context, vararg children: View): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // setPadding takes raw pixels, so rows get 8 px of vertical space on every screen density.
        setPadding(0, 8, 0, 8)
        children.forEach { addView(it) }
    }

    private fun text(context: Context, value: String, bold: Boolean = false): TextView =
        TextView(context).apply {
            text = value
            setTextColor(ResourcesCompat.getColor(context.resources, android.R.color.black, null))
            // Passing the current typeface keeps its family and only adds the bold style.
            if (bold) setTypeface(typeface, Typeface.BOLD)
            setPadding(8, 0, 8, 0)
        }
}
