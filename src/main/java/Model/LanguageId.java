/*
 * Holds one language entry as a numeric id, a short code and a display name, set through the
 * constructor or the setters with no checks.
 */
package Model;

public class LanguageId {
    int langId;
    String langShortCode;
    String langName;

    public LanguageId() {

    }

    /**
     * Arguments are taken in field order: id, short code, then name.
     */
    public LanguageId(int langId, String langShortCode, String langName) {
        this.langId = langId;
        this.langShortCode = langShortCode;
        this.langName = langName;
    }

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }

    public String getLangShortCode() {
        return langShortCode;
    }

    public void setLangShortCode(String langShortCode) {
        this.langShortCode = langShortCode;
    }

    public String getLangName() {
        return langName;
    }

    public void setLangName(String langName) {
        this.langName = langName;
    }
}
