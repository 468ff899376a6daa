/*
 * Single shared validator instances that the QuestionType constants reference.
 */
package co.quarevio.imc.client.model;

class Validators {
    static Validator textValidator = new TextValidator();
    static Validator genericValidator = new GenericValidator();
}
