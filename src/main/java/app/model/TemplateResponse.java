/*
 * Gson model: the array under the JSON key Template is read into StyleSettings objects.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import com.valrerex.photovideomaker.videomaker.model.StyleSettings;

import java.util.List;

/** The "data" object of a Template query. */
public class TemplateResponse {
    @SerializedName("Template")
    public List<StyleSettings> templates;

    public List<StyleSettings> getTemplates() {
        return templates;
    }
}
