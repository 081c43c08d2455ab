package com.tallezo.mapleta.qbeditor.struts.action.addquestion;

import java.util.HashMap;
import java.util.Map;

/**
 * Form for the multiple-choice editor. Besides the fixed fields, it keeps arbitrary keyed values
 * such as "multi.N", "fixed.N" and "comment.N" in a map.
 */
public class InlineMultipleChoiceForm extends InlineGenericForm
{
    private String selection;
    private String permute;
    private String display;
    private String choices;
    private String responseSpecific;
    /**
     * Keys are posted per choice, so their number follows the number of choices. A key that was
     * never posted reads as null.
     */
    private Map map = new HashMap();
    /**
     * Held as a string, and "0" until it is set.
     */
    private String numChoices = "0";
    private String algorithmicAnswer;

    public void setValue(String key, String value)
    {
        map.put(key, value);
    }

    public String getValue(String key)
    {
        return (String)map.get(key);
    }

    /**
     * Returns notFound when the key is absent. A key stored with a null value also gives notFound.
     */
    public String getValue(String key, String notFound)
    {
        String tmp = (String)map.get(key);
        if(tmp == null)
            tmp = notFound;
        return tmp;
    }

    /**
     * @return Returns the choices.
     */
    public String getChoices()
    {
        return choices;
    }

    /**
     * @param choices The choices to set.
     */
    public void setChoices(String choices)
    {
        this.choices = choices;
    }

    /**
     * @return Returns the display.
     */
    public String getDisplay()
    {
        return display;
    }

    /**
     * @param display The display to set.
     */
    public void setDisplay(String display)
    {
        this.display = display;
    }

    /**
     * @return Returns the permute.
     */
    public String getPermute()
    {
        return permute;
    }

    /**
     * @param permute The permute to set.
     */
    public void setPermute(String permute)
    {
        this.permute = permute;
    }

    /**
     * @return Returns the selection.
     */
    public String getSelection()
    {
        return selection;
    }

    /**
     * @param selection The selection to set.
     */
    public void setSelection(String selection)
    {
        this.selection = selection;
    }

    /**
     * @return Returns the responseSpecific.
     */
    public String getResponseSpecific()
    {
        return responseSpecific;
    }

    /**
     * @param responseSpecific The responseSpecific to set.
     */
    public void setResponseSpecific(String responseSpecific)
    {
        this.responseSpecific = responseSpecific;
    }

    public String getNumChoices()
    {
        return numChoices;
    }

    public void setNumChoices(String numChoices)
    {
        this.numChoices = numChoices;
    }
    
    public String getAlgorithmicAnswer() {
        return algorithmicAnswer;
    }

    public void setAlgorithmicAnswer(String answer) {
        this.algorithmicAnswer = answer;
    }
    
}
