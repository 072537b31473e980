package Model;

/**
 * One label of a language table: row id, language id, label name and the text shown for it.
 */
public class LanguageValue {
    int id;
    int languageId;
    String languageLabel;
    String languageValue;

    public LanguageValue(int id, int languageId, String languageLabel, String languageValue) {
        this.id = id;
        this.languageId = languageId;
        this.languageLabel = languageLabel;
        this.languageValue = languageValue;
    }

    public int getId() {
        return id;
    }

    public int getLanguageId() {
        return languageId;
    }

    public String getLanguageLabel() {
        return languageLabel;
    }

    public String getLanguageValue() {
        return languageValue;
    }
}
