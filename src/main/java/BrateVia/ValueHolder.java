/*
 * Holds one named parameter: name and kind fixed at construction, plus a settable value,
 * validation rules and value options.
 */
package BrateVia;

import java.util.List;

/**
 * Reuseable Parameter value holder
 * 
 */
class ValueHolder
{
	private String name;
	private int kind;
	/**
	 * Null until setValue is called.
	 */
	private String value;
	/**
	 * Both lists stay null until set and are stored by reference, so later changes to the caller's
	 * list show here.
	 */
	private List<ValidationRule> rules;
	private List<ValueOption> options;

    public String getName()
    {
    	return name;
    }

    public int getKind()
    {
    	return kind;
    }

    public String getValue()
    {
    	return value;
    }

    public void setValue(String value)
    {
    	this.value = value;
    }

    public List<ValidationRule> getRules()
    {
    	return rules;
    }

    public void setRules(List<ValidationRule> rules)
    {
    	this.rules = rules;
    }

    public List<ValueOption> getOptions()
    {
    	return options;
    }

    public void setOptions(List<ValueOption> options)
    {
    	this.options = options;
    }

    public ValueHolder(String name, int kind)
	{
        this.name  = name;
        this.kind  = kind;
	}
}
