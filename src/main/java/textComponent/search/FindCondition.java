package textComponent.search;

import java.util.Objects;

/**
 * Search options: text, case, whole word, direction, regex and loop settings. Defaults are
 * case-insensitive, partial match, downward, no regex, no loop, loop port -1.
 */
public class FindCondition {
	protected String strSearchFor;
	protected boolean blCaseSensitive = false;
	protected boolean blWholeMatch = false;
	protected boolean blDownDirection = true;
	private boolean blRegex = false;
	private boolean blLoopSearch = false;
	private int iLoopPort = -1;
	
	public FindCondition(String strSearchFor, boolean blIsDown, boolean blCaseSensitive, boolean blWholeMatch) {
		this.strSearchFor = strSearchFor;
		this.blCaseSensitive = blCaseSensitive;
		this.blWholeMatch = blWholeMatch;
		this.blDownDirection = blIsDown;
	}
	
	public FindCondition(String strSearchFor, boolean blIsDown, boolean blCaseSensitive, boolean blWholeMatch, boolean blRegex, boolean blLoopSearch, int iLoopPort) {
		this (strSearchFor, blIsDown, blCaseSensitive, blWholeMatch);
		this.blRegex = blRegex;
		this.blLoopSearch = blLoopSearch;
		this.iLoopPort = iLoopPort;
	}

	public FindCondition(String strSearchFor, boolean blDown) {
		this.strSearchFor = strSearchFor;
		this.blDownDirection = blDown;
	}

	public FindCondition() {
	}
	
	public String getSearchFor() {
		return strSearchFor;
	}
	
	public void setSearchFor(String strSearchFor){
		this.strSearchFor = strSearchFor;
	}
	
	public boolean isCaseSensitive(){
		return blCaseSensitive;
	}
	
	public void setCaseSensitive(boolean blCaseSensitive){
		this.blCaseSensitive = blCaseSensitive;
	}
	
	public boolean isWholeMatch(){
		return blWholeMatch;
	}
	
	public void setWholeMatch(boolean blWholeMatch){
		this.blWholeMatch = blWholeMatch;
	}
	
	public boolean isDown(){
		return blDownDirection;
	}
	
	public void setDown(boolean isDown){
		this.blDownDirection = isDown;
	}
	
	public boolean isRegex(){
		return blRegex;
	}
	
	public void setRegex(boolean blRegex){
		this.blRegex = blRegex;
	}
	
	public void setLoopSearch(boolean blLoopSearch){
		this.blLoopSearch = blLoopSearch;
	}
	
	public boolean isLoopSearch(){
		return this.blLoopSearch;
	}
	
	public void setLoopPort(int iLoopPort){
		this.iLoopPort = iLoopPort;
	}
	
	public int getLoopPort(){
		return this.iLoopPort;
	}
	
	public boolean equals(Object object){
		// The exact-class check means a FindCondition never equals a ReplaceCondition, even with
		// the same fields, which keeps equals symmetric with the subclass.
		if (!(object instanceof FindCondition) || getClass() != object.getClass()) return false;
		FindCondition condition = (FindCondition)object;
		if (!(Objects.equals(strSearchFor, condition.strSearchFor) && blCaseSensitive == condition.blCaseSensitive && blWholeMatch == condition.blWholeMatch &&
				blDownDirection == condition.blDownDirection)) return false;
		if (blRegex != condition.blRegex || blLoopSearch != condition.blLoopSearch || iLoopPort != condition.iLoopPort) return false;
		return true;		
	}
	
	/**
	 * Overwrites all seven fields of the target through its setters; the target's previous values
	 * are lost.
	 */
	public void copyTo(FindCondition condition){
		condition.setCaseSensitive(blCaseSensitive);
		condition.setDown(blDownDirection);
		condition.setSearchFor(strSearchFor);
		condition.setWholeMatch(blWholeMatch);
		condition.setRegex(blRegex);
		condition.setLoopSearch(blLoopSearch);
		condition.setLoopPort(iLoopPort);
	}
	
	/**
	 * Only strSearchFor feeds the hash, so equal objects always share it. With a null search
	 * string: 17 + 37*17 + 0 = 646, then 646*39 = 25194.
	 */
	public int hashCode(){
		int code = 17;
		code = code + 37 * code + Objects.hashCode(strSearchFor);
		code = code + 37 * code + code;
		return code;
	}
}
