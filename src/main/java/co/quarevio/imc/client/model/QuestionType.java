/*
 * Maps the server's numeric question type codes to constants. Each constant carries the class its
 * answer data is stored as and a Validator for that data. fromInt searches the constants in order
 * and falls back to UNKNOWN for codes it does not know. isValidAnswer needs non-null answer data
 * and then defers to the constant's validator.
 */
package co.quarevio.imc.client.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.internal.LazilyParsedNumber;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public enum QuestionType implements Serializable {
    /**
     * Has no storage class or validator, so getStorageClass returns null and isValidAnswer must
     * bypass the validator.
     */
    UNKNOWN(-1, null, null),
    TEXT(0, String.class, Validators.textValidator),
    NUMBER(1, LazilyParsedNumber.class, Validators.genericValidator),
    CHECKBOX(2, Boolean.class, Validators.genericValidator),
    SEGMENTED(3, Collection.class, Validators.genericValidator),
    LIST(4, Collection.class, Validators.genericValidator),
    MAP(5, LatLng.class, Validators.genericValidator),
    DATE(6, Date.class, Validators.genericValidator),
    TIME(7, Date.class, Validators.genericValidator),
    TEXT_AREA(8, String.class, Validators.textValidator),
    INCIDENT_TYPE(9, IncidentType.class, Validators.genericValidator),
    COUNTRY(10, Country.class, Validators.genericValidator),
    CITY(11, City.class, Validators.genericValidator);

    int value;
    Class<?> storageClass;
    Validator validator;

    QuestionType(int val, Class<?> storageClass, Validator validator){
        this.value = val;
        this.storageClass = storageClass;
        this.validator = validator;
    }

    public Class<?> getStorageClass(){
        return storageClass;
    }

    /**
     * Linear scan, e.g. 6 returns DATE, while 12 or any negative code other than -1 returns
     * UNKNOWN.
     */
    public static QuestionType fromInt(int type){
        for (QuestionType t : QuestionType.values()) {
            if (t.value == type)
                return t;
        }
        return UNKNOWN;
    }

    public boolean isValidAnswer(Answer answer) {
        // The null check comes first, so validators never receive null data. UNKNOWN accepts any
        // non-null data. A null answer throws NullPointerException.
        return answer.data != null
                &&
                (UNKNOWN.equals(this) ? true : validator.validate(answer.data));
    }
}
