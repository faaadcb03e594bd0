package app.home;

import c.f.f.d0.a_2;
import app.model.TemplateResponse;

public class TemplateResponseToken extends a_2<TemplateResponse> {
    public TemplateResponseToken(HomeFragment homeFragment) {
    }


}
