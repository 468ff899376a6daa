/*
 * Checks answer data; Serializable so each QuestionType constant can hold one.
 */
package co.quarevio.imc.client.model;

import java.io.Serializable;

interface Validator extends Serializable {
    boolean validate(Object data);
}
