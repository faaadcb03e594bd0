/*
 * Gson type token for TemplateResponse; the owner argument is not stored.
 */
package app.home;

import com.google.gson.reflect.TypeToken;
import app.model.TemplateResponse;

public class TemplateResponseToken extends TypeToken<TemplateResponse> {
    public TemplateResponseToken(Object owner) {
    }


}
