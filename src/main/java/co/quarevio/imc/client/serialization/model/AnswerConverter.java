/*
 * Converts Answer objects to and from Gson JSON objects with the keys id, catId and answer. The
 * question id gives the question type, and that type picks the AnswerDataConverter that handles
 * the answer payload in both directions. Reading and writing an answer therefore use the same
 * converter for the same id.
 */
package co.quarevio.imc.client.serialization.model;

import co.quarevio.imc.client.converters.AnswerDataConverter;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.client.model.QuestionType;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AnswerConverter implements JsonDeserializer<Answer>, JsonSerializer<Answer> {
	
	public static final String QUESTION_ID_KEY = "id";
	public static final String CATEGORY_ID_KEY = "catId";
	public static final String ANSWER_DATA_KEY = "answer";
	
	// Picks the answer data converter matching the type of the given question
	AnswerDataConverter getConverterForQuestionId(String questionId) {
		QuestionType questionType = Question.getTypeFromId(questionId);
		return new AnswerDataConverter(questionType);
	}

	@Override
	public Answer deserialize(JsonElement json, 
			Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		
		JsonObject answerObj = json.getAsJsonObject();
		// JsonObject.get returns null for an absent key, so a missing id or catId fails here with
		// a NullPointerException rather than a JsonParseException.
		String questionId = answerObj.get(QUESTION_ID_KEY).getAsString();
		String categoryId = answerObj.get(CATEGORY_ID_KEY).getAsString();	
		
		JsonElement answerData = answerObj.get(ANSWER_DATA_KEY);
		// The payload is passed on unparsed, and the type it becomes depends on the question type,
		// so Answer holds it as a plain Object.
		Object data = getConverterForQuestionId(questionId).deserialize(answerData);
		
		return new Answer(questionId, categoryId, data);
	}

	@Override
	public JsonElement serialize(Answer answer, 
			Type typeOfSrc, JsonSerializationContext context) {
		
		JsonObject answerObj = new JsonObject();
		
		// Adding question id
		answerObj.addProperty(QUESTION_ID_KEY, answer.questionId);
		answerObj.addProperty(CATEGORY_ID_KEY, answer.categoryId);

		// Adding answer json
		Object data = answer.data;
		JsonElement answerElement = getConverterForQuestionId(answer.questionId).serialize(data);
		answerObj.add(ANSWER_DATA_KEY, answerElement);
		
		return answerObj;
	}

}
