/*
 * Holds one answer: the question and category ids, the question's type and the raw data value.
 * Custom Java serialization writes the three header fields first and then the data. How the data
 * is written depends on the type's storage class: directly if that class is serializable, or else
 * through the serializer registered for that exact class in the static table. readObject must
 * mirror the same order.
 */
package co.quarevio.imc.client.model;

import co.quarevio.imc.utilities.DateTimeUtils;
import co.quarevio.imc.utilities.LatLngs;
import co.quarevio.imc.utilities.Utilities;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.internal.LazilyParsedNumber;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Answer implements Serializable {
    /**
     * The no-argument constructor leaves this as UNKNOWN; isValid treats a null type as accepting
     * any non-null data.
     */
    private QuestionType questionType = QuestionType.UNKNOWN;
    public String questionId;

    public String categoryId;
    public Object data;

    /**
     * Keyed by exact class, so a subclass of a registered class finds no serializer.
     */
    public static Map<Class<?>, AnswerSerializer> serializers = new HashMap<>();

    static {
        serializers.put(LatLng.class, new LatLngSerializer());
        serializers.put(LazilyParsedNumber.class, new LazilyParsedNumberSerializer());
    }

    public Answer() {
    }

    public Answer(Question question, Object data) {
        this.questionId = question.id;
        this.categoryId = question.getCategoryId();
        this.questionType = question.getCalculatedType();
        this.data = data;
    }

    public Answer(String questionId, String categoryId, Object o) {
        this.questionId = questionId;
        this.categoryId = categoryId;
        this.questionType = Question.getTypeFromId(questionId);

        this.data = o;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(categoryId);
        out.writeObject(questionId);
        out.writeObject(questionType);

        // The class comes from the type, not from data, so data must be an instance of it for the
        // registered serializer's cast to succeed. A class that is neither serializable nor
        // registered writes no data bytes, and readObject then leaves data null.
        Class<?> dataClass = questionType.getStorageClass();
        if (!Utilities.isClassSerializable(dataClass)) {
            if (serializers.containsKey(dataClass)) {
                AnswerSerializer answerSerializer = serializers.get(dataClass);
                answerSerializer.writeAnswerData(data, out);
            }
        } else {
            out.writeObject(data);
        }
    }

    /**
     * Reads the fields in exactly the order writeObject wrote them, so changing either side alone
     * breaks existing streams.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        categoryId = (String) in.readObject();
        questionId = (String) in.readObject();
        questionType = (QuestionType) in.readObject();

        Class<?> dataClass = questionType.getStorageClass();
        if (!Utilities.isClassSerializable(dataClass)) {
            if (serializers.containsKey(dataClass)) {
                AnswerSerializer answerSerializer = serializers.get(dataClass);
                this.data = answerSerializer.readAnswerData(in);
            }
        } else {
            this.data = in.readObject();
        }
    }

    public boolean isValid() {
        return (questionType == null) ? (data != null) : questionType.isValidAnswer(this);
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    /**
     * questionType must be non-null, since switching on a null enum throws. Types with no case
     * return null untrimmed, and NUMBER concatenates, so null data gives "null".
     */
    public String getDataString() {
        String result;
        switch (questionType) {
            case INCIDENT_TYPE:
            case CHECKBOX:
            case COUNTRY:
            case CITY:
            case TEXT:
            case TEXT_AREA:
                result = data.toString();
                break;
            case DATE:
                result = DateTimeUtils.formatDate((Date) data);
                break;
            case TIME:
                result = DateTimeUtils.formatTime((Date) data);
                break;
            case MAP:
                result = LatLngs.format(((LatLng) data));
                break;
            case NUMBER:
                result = data + "";
                break;
            default:
                return null;
        }

        return result.trim();
    }
}
