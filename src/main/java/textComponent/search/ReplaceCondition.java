package textComponent.search;

import java.util.Objects;

public class ReplaceCondition extends FindCondition {
	private String strReplace;  
	private boolean blReplaceInSelectText = false;
	
	public ReplaceCondition(String strSearchFor, String strReplace, boolean blReplaceInSelectText, boolean blIsDown, boolean blCaseSensitive, boolean blWholeMatch) {
		super(strSearchFor, blIsDown, blCaseSensitive, blWholeMatch);
		this.strReplace = strReplace;
		this.blReplaceInSelectText = blReplaceInSelectText;
	}
	public ReplaceCondition(){
	}
		
	public boolean isReplaceInSelectText(){
		return blReplaceInSelectText;
	}
	
	public void setReplaceInSelectText(boolean replaceInSelectText){
		this.blReplaceInSelectText = replaceInSelectText;
	}
	
	public String getStrReplace() {
		return strReplace;
	}
	
	public void setReplaceString(String strReplace){
		this.strReplace = strReplace;
	}
	
	/**
	 * Regex and loop search are always off for replacing, whatever the inherited fields or copyTo
	 * have set.
	 */
	public boolean isRegex(){
		return false;
	}
	
	public boolean isLoopSearch(){
		return false;
	}
	
	public boolean equals(Object object){
		if (!(object instanceof ReplaceCondition) || getClass() != object.getClass()) return false ;
		ReplaceCondition condition = (ReplaceCondition) object;
		if (!(Objects.equals(strReplace, condition.strReplace) && blReplaceInSelectText == condition.blReplaceInSelectText)) 
			return false;
		return super.equals(object);
	}
	
	public void copyTo(FindCondition condition){
		// Copies nothing unless the target is also a ReplaceCondition; a plain FindCondition
		// target is left unchanged.
		if (!(condition instanceof ReplaceCondition)) return;
		super.copyTo(condition);
		((ReplaceCondition)condition).setReplaceInSelectText(blReplaceInSelectText);
		((ReplaceCondition)condition).setReplaceString(strReplace);
	}
	
	/**
	 * Uses only the search and replace strings, so objects equal by equals share a hash. With both
	 * null: 646, then 646 + 37*646 + 0 = 24548.
	 */
	public int hashCode(){
		int code = 17;
		code = code + 37 * code + Objects.hashCode(strSearchFor);
		code = code + 37 * code + Objects.hashCode(strReplace);
		return code;
	}
}
