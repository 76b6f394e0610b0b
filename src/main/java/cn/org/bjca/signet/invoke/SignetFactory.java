/*
 * Runs a named registration step by reflection. The same method name is looked up first on
 * SignetReqBuilder, which checks the input and stores values through a fresh Signet built on the
 * held context. Only when that step succeeds with a non-null value is the name looked up again on
 * SignetResBuilder, which gets the context, the web view and the request result. A failed
 * SignetResult becomes a SignetException.
 */
package cn.org.bjca.signet.invoke;

import android.content.Context;
import android.webkit.WebView;

import cn.org.bjca.signet.BJCASignetInfo.ErrorInfo;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.core.ISignet;
import cn.org.bjca.signet.core.Signet;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class SignetFactory {

	private Context signetContext = null;
	private WebView signetWebView = null;

	public SignetFactory(Context context, WebView webView) {
		this.signetContext = context;
		this.signetWebView = webView;
	}

	public void invoke(String methodName, String param) throws SignetException{
		
		try {
			// The name must match a public method on SignetReqBuilder that takes a single String.
			Method method = SignetReqBuilder.class.getMethod(methodName,
					String.class);
			
			Constructor<SignetReqBuilder> signetReqConstructor = SignetReqBuilder.class.getConstructor(ISignet.class);
			
			// A new builder wrapping a new Signet is created on each call.
			SignetReqBuilder signetReq = signetReqConstructor.newInstance(new Signet(this.signetContext));
			
			Object reqResult = method.invoke(signetReq,
					param);
			
			SignetResult invokeResult = (SignetResult) reqResult;
			
			int process = invokeResult.getProcess();
			
			if(process != SignetResult.SUCCESS){
				throw new SignetException(invokeResult.getErrorID(), invokeResult.getErrorMeg());
			}else{
				// A successful result with no return value ends here and leaves the web view
				// untouched.
				if(invokeResult.getProcessRetVal() != null){
					method = SignetResBuilder.class.getMethod(methodName,
							Context.class, WebView.class, Object.class);
					// Class.newInstance needs SignetResBuilder's public no-argument constructor.
					method.invoke(SignetResBuilder.class.newInstance(), this.signetContext, this.signetWebView, reqResult);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// SignetException, also when thrown inside a Req or Res method, passes through unchanged
			// so the request side's error ID and message survive.
			if(e instanceof InvocationTargetException && e.getCause() instanceof SignetException){
				throw (SignetException)e.getCause();
			}else if(e instanceof SignetException){
				throw (SignetException)e;
			}else{
				// Any other failure is reported as SIGNETFACTORY_EXCEPTION, with the method name
				// and the stack trace in the message. Examples are an unknown method name or a
				// return value that is not a SignetResult.
				throw new SignetException(ErrorInfo.SIGNETFACTORY_EXCEPTION, methodName + '\n' + Arrays.toString(e.getStackTrace()));
			}
		}

	}

}
