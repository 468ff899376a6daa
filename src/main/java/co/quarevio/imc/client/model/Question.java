/*
 * Holds one server question with its answer items and numeric type code, plus a static map from
 * question id to question. After Gson parsing (through the gsonfire @PostDeserialize hook) or Java
 * deserialization, onCreated or readResolve turns the code into a QuestionType and registers the
 * instance. Until then, getCalculatedType returns null and the static lookups miss. The owning
 * category is linked from outside through setCategory.
 */
package co.quarevio.imc.client.model;

import co.quarevio.imc.client.serialization.CreationCallback;

import com.github.julman99.gsonfire.annotations.PostDeserialize;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Question implements Serializable, CreationCallback<Question> {

    public static final String REPORTED_BY_NAME = "reported_by_name";

    public String id;
    public String title;

    @SerializedName("arrayOfItems")
    public ArrayList<Item> items;

    @SerializedName("questionType")
    public int type;


    /**
     * Derived from type, e.g. 3 gives SEGMENTED and an unrecognised 42 gives UNKNOWN; null until a
     * creation hook runs.
     */
    private QuestionType calculatedType;

    private QuestionsCategory parentCategory;

    public void setCategory(QuestionsCategory parent) {
        this.parentCategory = parent;
    }

    public String getCategoryId() {
        // Null when no category has linked this question yet.
        return parentCategory != null ? parentCategory.id : null;
    }

    public static class Item implements Serializable {
        public String id;
        public String title;
    }

    public QuestionType getCalculatedType() {
        return calculatedType;
    }

    @PostDeserialize
    @Override
    public void onCreated() {
        calculatedType = QuestionType.fromInt(type);
        // A later question with the same id replaces the earlier entry in the map.
        sQuestions.put(id, this);
    }

    @Override
    public Object readResolve() {
        calculatedType = QuestionType.fromInt(type);
        sQuestions.put(id, this);
        return this;
    }

    /**
     * Static and shared by every instance, so it fills up as questions are parsed or restored.
     */
    private static Map<String, Question> sQuestions = new HashMap<String, Question>();

    public static QuestionType getTypeFromId(String id) {
        Question q = sQuestions.get(id);
        // Null both for ids never registered and for entries whose type is not yet resolved.
        return q != null && q.calculatedType != null ? q.calculatedType : null;
    }

    public static Question getQuestionById(String id){
        return sQuestions.get(id);
    }
}
