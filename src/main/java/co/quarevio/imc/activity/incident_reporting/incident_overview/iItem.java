/*
 * Contract for overview list rows: an adapter view-type index, plus a view built fresh or rebound
 * from a recycled one.
 */
package co.quarevio.imc.activity.incident_reporting.incident_overview;

import android.view.LayoutInflater;
import android.view.View;

public interface iItem {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
