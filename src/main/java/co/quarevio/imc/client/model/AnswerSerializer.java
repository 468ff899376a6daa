/*
 * Custom stream format for answer data whose class is not serializable; read must consume exactly
 * what write produced.
 */
package co.quarevio.imc.client.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

interface AnswerSerializer<T> {
    T readAnswerData(ObjectInputStream in) throws IOException, ClassNotFoundException;
    void writeAnswerData(T obj, ObjectOutputStream out) throws IOException;
}
