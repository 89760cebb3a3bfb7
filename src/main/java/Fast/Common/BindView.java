package Fast.Common;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定视图（包含自动绑定事件）
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

	/**
	 * 绑定视图Id
	 */
	int ID();
	
	/**
	 * 绑定Click事件(静默执行异常，不影响程序运行)
	 */
	String Click() default "";
	
	/**
	 * 绑定ClickLong事件(静默执行异常，不影响程序运行)
	 */
	String ClickLong() default "";
	
}
