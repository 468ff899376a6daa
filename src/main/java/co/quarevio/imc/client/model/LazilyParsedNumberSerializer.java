/*
 * Stores a Gson lazily parsed number as its toString text and rebuilds it from that string. The
 * digits therefore round-trip exactly as parsed rather than passing through a fixed numeric type.
 */
package co.quarevio.imc.client.model;

import com.google.gson.internal.LazilyParsedNumber;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class LazilyParsedNumberSerializer implements AnswerSerializer<LazilyParsedNumber> {
    @Override
    public LazilyParsedNumber readAnswerData(ObjectInputStream in) throws IOException, ClassNotFoundException {
        return new LazilyParsedNumber((String) in.readObject());
    }
    @Override
    public void writeAnswerData(LazilyParsedNumber obj, ObjectOutputStream out) throws IOException {
        out.writeObject(obj.toString());
    }
}
