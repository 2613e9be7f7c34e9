/*
 * Shows dashboard sections in a RecyclerView, each inflated from section_item. setSections
 * replaces the whole list and redraws every row. Each bound holder also gets a callback that
 * redraws the whole list.
 */
package p.haeg.mediation

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.mibefen.sdk.R

class SectionAdapter :
    RecyclerView.Adapter<SectionViewHolder>() {

    private val sections = mutableListOf<DashboardSection>()

    fun setSections(newSections: List<DashboardSection>) {
        sections.clear()
        sections.addAll(newSections)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        // The cast throws if the root of section_item is not a LinearLayout.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.section_item, parent, false) as LinearLayout
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]
        holder.bind(section) { notifyDataSetChanged() }
    }

    override fun getItemCount(): Int = sections.size
}
