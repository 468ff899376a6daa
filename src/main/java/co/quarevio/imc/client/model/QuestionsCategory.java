/*
 * Groups questions under one category and keeps a static map from category id to category. After
 * Gson or Java deserialization, the creation hooks link each question back to this category and
 * register the category by id. getQuestionTypeFromId resolves a question's type by scanning only
 * this category's questions. getClearableQuestions returns every question except the segmented and
 * incident-type ones.
 */
package co.quarevio.imc.client.model;

import android.text.TextUtils;

import co.quarevio.imc.client.serialization.CreationCallback;

import com.github.julman99.gsonfire.annotations.PostDeserialize;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionsCategory implements Serializable, CreationCallback<QuestionsCategory> {
    public static final String BASIC_INFORMATION_ID = "basic_information_category_id";

    public String id;
    public String title;
    public String description;

    @SerializedName("arrayOfQuestions")
    public ArrayList<Question> questions;

    public QuestionType getQuestionTypeFromId(String id){
        // A null or empty id throws InvalidParameterException rather than returning null.
        if(TextUtils.isEmpty(id))
            throw new InvalidParameterException("Param id must be provided!");

        // Stays null when no question matches, which differs from UNKNOWN: UNKNOWN means a match
        // whose code was not recognised.
        QuestionType result = null;
        for (Question q : questions) {
            if(id.equals(q.id)){
                // Uses the raw type code, so this works even before the question's own hook has
                // set calculatedType.
                result = QuestionType.fromInt(q.type);
                break;
            }
        }
        return result;
    }

    public List<Question> getClearableQuestions(){
        List<Question> result = new ArrayList<Question>();
        for (Question q : questions) {
            // Null before the question's hook runs; null equals neither constant, so such a
            // question is kept.
            QuestionType qType = q.getCalculatedType();
            if(!QuestionType.SEGMENTED.equals(qType) && !QuestionType.INCIDENT_TYPE.equals(qType)){
                result.add(q);
            }
        }
        return result;
    }

    @PostDeserialize
    @Override
    public void onCreated(){
        // A category parsed without a questions array throws NullPointerException here.
        for (Question q : this.questions) {
            q.setCategory(this);
        }
        sCategories.put(id, this);
    }

    @Override
    public Object readResolve() {
        for (Question q : this.questions) {
            q.setCategory(this);
        }
        sCategories.put(id, this);
        return this;
    }

    /**
     * Public and mutable; a later category with the same id replaces the earlier one.
     */
    public static HashMap<String, QuestionsCategory> sCategories = new HashMap<String, QuestionsCategory>();

    public static QuestionsCategory getCategoryById(String id){
        return sCategories.get(id);
    }
}
