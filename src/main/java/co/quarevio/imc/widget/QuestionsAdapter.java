/*
 * Base adapter for question views that also routes a picked map location into one shared
 * coordinates text field. setLocation formats the location into that field and, when the field is
 * tagged with its owning question view, forwards the new answer to that view.
 */
package co.quarevio.imc.widget;

import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.quarevio.imc.R;
import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.utilities.LatLngs;

import com.google.android.gms.maps.model.LatLng;

public abstract class QuestionsAdapter extends BaseAdapter
{
    public Country selectedCountry;
    /**
     * Static, so one field is shared by every adapter instance; whoever sets it decides where the
     * next setLocation lands, and while it is null setLocation does nothing.
     */
    protected static TextView coordinatesInput;
    
    public abstract QuestionView getView(int position, ViewGroup parent);
        
    /**
     * Writes the given location into the coordinates field and
     * notifies its question view of the changed answer.
     */
    public static void setLocation(LatLng location){
        if(coordinatesInput != null){
            coordinatesInput.setText(LatLngs.format(location));
    
            // trigger onChange event
            QuestionView parentQuestionView = (QuestionView) coordinatesInput.getTag(R.id.questionView);
            if(parentQuestionView != null){
                Question question = (Question) coordinatesInput.getTag(R.id.questionTag);
    
                parentQuestionView.notifyAnswerChange(coordinatesInput, question, location);
            }
        }
    }
}
