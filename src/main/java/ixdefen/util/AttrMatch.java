/*
 * Represents one attribute match condition and tests name/value pairs against it. create parses
 * either "key=value", an exact string match, or "key%n", which needs the value to be numeric and
 * divisible by integer n. Each constructor logs an operator that does not belong to it, but still
 * stores it.
 */
package ixdefen.util;

/////////////////////////////////////////////////////////////////////////////////////
//	属性の文字列
//		key=value
//		key%n
//	属性の文字列を読み取る
//		米用語　　属性 feature
//		和用語　　属性 attribute
/////////////////////////////////////////////////////////////////////////////////////
public class AttrMatch {
	public static final int OPERATOR_EQUAL = 0  ;// =
	public static final int OPERATOR_REMAINDER = 1  ;// %
	private String 	attribute;
	private int operator;
	private String valueString;
	private int valueInteger;
	//-----------------------------------
	public AttrMatch(String attribute,int operator,String valueString){
		this.attribute=attribute;
		this.operator=operator;
		this.valueString=valueString;
		switch(operator){
			case OPERATOR_EQUAL:
				break;
			default:
				ErrorLog.println(
					"AttrMatch::AttrMatch"
					+" operator="+operator);
				break;
		}
	}
	public AttrMatch(String attribute,int operator,int valueInteger){
		this.attribute=attribute;
		this.operator=operator;
		this.valueInteger=valueInteger;
		switch(operator){
			case OPERATOR_REMAINDER:
				break;
			default:
				ErrorLog.println(
					"AttrMatch::AttrMatch"
					+" operator="+operator);
				break;
			}
	}
	//-----------------------------------
	public boolean isMatch(String attr,String value){
		if(attr == null || value == null){
			return false;
		}
		// Names are compared exactly and case-sensitively; any difference fails the match before
		// the operator is looked at.
		if(this.attribute.compareTo(attr) !=0){
			// 属性名が一致しないと無条件にアウト
			return false;
		}
		switch(operator){
			case OPERATOR_EQUAL:
				if(valueString.compareTo(value) == 0){
					return true;
				}
				break;
			case OPERATOR_REMAINDER:
				if(!StringUtil.isNumber(value)){
					return false;
				}
				double d = StringUtil.parseDouble(value);
				// For example, with n 10 the value "30" matches and "25" does not. With n 0, d % 0
				// is NaN, so nothing matches.
				if((d%this.valueInteger) == 0){
					return true;
				}
				
				break;
			default:
				ErrorLog.println(
					"AttrMatch::isMatch"
					+" operator="+operator);
				break;
		}
		return false;
	}
	void checkWrite(){
		Chk.wrt("AttrMatch::checkWrite"
				+" attribute=[" + attribute + "]"
				+" operator=" + operator + ""
				+" valueString=[" + valueString + "]");
	}
	//-----------------------------------
	//	属性マッチ条件を文字列から作る
	//-----------------------------------
	public static AttrMatch create(String text){
		if(text == null){
			return null;
		}
		int n = text.length();
		// Anything under 3 characters cannot hold a key, an operator and a value.
		if(n < 3){
			return null;
		}
		int ix = text.indexOf('=');
		// '=' is checked first. ix > 0 needs a non-empty key and ix < n-1 a non-empty value, so
		// "height=100" gives key "height" and value "100".
		if((ix>0) && (ix < n-1)){
			String tag = text.substring(0,ix);
			// 0 <= ix < n-1
			String txt = text.substring(ix+1);
			return new AttrMatch(
				tag,AttrMatch.OPERATOR_EQUAL,txt);
		}
		// Reached only without a usable '='. For example, "depth%5" gives key "depth" with divisor
		// 5; a non-integer divisor is logged and yields null.
		ix = text.indexOf('%');
		if((ix>0) && (ix < n-1)){
			String txt = text.substring(ix+1);
			if(!StringUtil.isIntegerNumber(txt)){
				Chk.wrt("AttrMatch::create"
					+" REMAINDER not integer [" + txt + "]");
				return null;
			}
			int num = StringUtil.parseInt(txt);
			return new AttrMatch(
				text.substring(0,ix),AttrMatch.OPERATOR_REMAINDER,num);
		}
		return null;
	}
}
