/*
 * The constructor collects the qualifying methods and builds a bootstrap script with one stub per
 * method name. onProgressChanged loads that script once per page and also drives the hosting
 * screen's progress bar. onJsPrompt answers each stub call: it picks an overload from the argument
 * type string, converts the arguments, invokes the method and replies with {code, result} JSON.
 * Function arguments stay in the page's __cb table and reach Java as a JsCallback holding their
 * key.
 */
package com.torrito.zyybd.ui.web;

import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrito.zyybd.ui.ChildUI;
import com.torrito.zyybd.ui.base.BaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 向页面注入 window.<injectedName>, 页面的调用经 prompt() 到达 onJsPrompt,
 * 按方法名和参数类型找到类中的 public static 方法(第一个参数为WebView)并调用
 */
public class InjectedChromeClient extends MyWebChromeClient {

    private final String injectedName;
    /**
     * The candidates for findMethod, in getMethods order; every overload of a name is kept.
     */
    private final List<Method> methods = new ArrayList<Method>();
    private final String preloadJs;
    private boolean isInjected;
    private BaseFragment fragmentUi;

    public InjectedChromeClient(String injectedName, Class<?> injectedCls) {
        this.injectedName = injectedName;
        // A set, so an overloaded name gets a single JS stub and the overload is chosen per call
        // from the types.
        Set<String> names = new LinkedHashSet<String>();
        for (Method m : injectedCls.getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (Modifier.isStatic(m.getModifiers()) && p.length > 0 && p[0] == WebView.class) {
                methods.add(m);
                names.add(m.getName());
            }
        }
        // 参数类型: s字符串 n数字 b布尔 o对象 f函数(换成__cb表中的序号) u为null/undefined
        String d = "window." + injectedName;
        // The leading existence check stops a repeat injection from replacing the object and
        // losing pending __cb entries. A call such as toast('hi', 3, fn) sends {method:'toast',
        // types:'snf', args:['hi',3,0]}, and a reply whose code is not 200 becomes a thrown Error.
        StringBuilder js = new StringBuilder("javascript:(function(){if(" + d + ")return;var d=" + d
                + "={__cb:{},__n:0};d.__call=function(m,a){var t='',g=[];"
                + "for(var i=0;i<a.length;i++){var v=a[i],y=typeof v;"
                + "if(v==null){t+='u';g.push(null);}else if(y=='function'){d.__cb[d.__n]=v;t+='f';g.push(d.__n++);}"
                + "else{t+=y=='string'?'s':y=='number'?'n':y=='boolean'?'b':'o';g.push(v);}}"
                + "var r=JSON.parse(prompt(JSON.stringify({method:m,types:t,args:g}))||'{}');"
                + "if(r.code!=200)throw new Error(r.result);return r.result;};"
                + "d.__callback=function(k,a){var f=d.__cb[k];delete d.__cb[k];if(f)f.apply(window,a);};");
        for (String name : names) {
            js.append("d.").append(name).append("=function(){return d.__call('").append(name).append("',arguments);};");
        }
        preloadJs = js.append("})()").toString();
    }

    public void setFragmentUi(BaseFragment fragmentUi) {
        this.fragmentUi = fragmentUi;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 每个页面注入一次; javascript: 的加载不算新页面
        String url = view.getUrl();
        // Progress at or below 25 marks a new page and clears the flag, and the first report above
        // 25 injects; the sequence 10, 40, 70, 100 injects once, at 40.
        if (url == null || !url.startsWith("javascript:")) {
            if (newProgress <= 25) {
                isInjected = false;
            } else if (!isInjected) {
                isInjected = true;
                view.loadUrl(preloadJs);
            }
        }
        // ChildUI screens receive the progress directly; otherwise the fragment's bar is shown
        // with the value and hidden at 100.
        if (view.getContext() instanceof ChildUI) {
            ((ChildUI) view.getContext()).updateProcess(newProgress);
        } else if (fragmentUi != null && fragmentUi.progressBar != null) {
            ProgressBar bar = fragmentUi.progressBar;
            if (newProgress >= 100) {
                bar.setVisibility(View.GONE);
            } else {
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call = null;
        try {
            if (message != null && message.startsWith("{")) call = JSON.parseObject(message);
        } catch (RuntimeException e) {
            call = null;
        }
        // Prompts that are not a JSON object with string method and types fields are ordinary page
        // prompts and get the default handling.
        if (call == null || !(call.get("method") instanceof String) || !(call.get("types") instanceof String)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        String name = call.getString("method");
        String types = call.getString("types");
        JSONArray args = call.getJSONArray("args");
        String answer;
        try {
            Method m = findMethod(name, types);
            if (m == null) throw new NoSuchMethodException("no method fits " + name + "(" + types + ")");
            Class<?>[] p = m.getParameterTypes();
            Object[] values = new Object[p.length];
            values[0] = view;
            // values[0] is the calling WebView; an args array shorter than types throws and is
            // answered with code 500.
            for (int i = 0; i < types.length(); i++) {
                values[i + 1] = convert(types.charAt(i), p[i + 1], args.get(i), view);
            }
            Object ret = m.invoke(null, values);
            // A void method replies without a result key, so the stub returns undefined.
            answer = answer(200, m.getReturnType() == void.class ? null : ret);
        } catch (Exception e) {
            // Exceptions from the invoked method are unwrapped so the page sees their own text.
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            answer = answer(500, t instanceof NoSuchMethodException ? t.getMessage() : t.toString());
        }
        // confirm releases the page's waiting prompt, and returning true suppresses the dialog.
        result.confirm(answer);
        return true;
    }

    private Method findMethod(String name, String types) {
        for (Method m : methods) {
            Class<?>[] p = m.getParameterTypes();
            // The first method in list order wins if its name matches, it has one extra leading
            // WebView parameter, and every type fits.
            if (!m.getName().equals(name) || p.length != types.length() + 1) continue;
            boolean fit = true;
            for (int i = 0; i < types.length() && fit; i++) {
                fit = fits(types.charAt(i), p[i + 1]);
            }
            if (fit) return m;
        }
        return null;
    }

    private static boolean fits(char type, Class<?> c) {
        switch (type) {
            case 's': return c == String.class;
            // Numbers go only to int, long or double; boxed types and float never match.
            case 'n': return c == int.class || c == long.class || c == double.class;
            case 'b': return c == boolean.class;
            case 'o': return c == JSONObject.class;
            case 'f': return c == JsCallback.class;
            // A null or undefined argument fits any reference parameter but no primitive.
            case 'u': return !c.isPrimitive();
            default: return false;
        }
    }

    private Object convert(char type, Class<?> c, Object v, WebView view) {
        switch (type) {
            case 'n':
                Number n = (Number) v;
                // Fractions are cut toward zero for int and long, e.g. 3.7 becomes 3.
                return c == int.class ? (Object) n.intValue() : c == long.class ? (Object) n.longValue() : (Object) n.doubleValue();
            case 'f':
                // The number is the function's key in the page's __cb table.
                return new JsCallback(view, injectedName, ((Number) v).intValue());
            case 'u':
                return null;
            default:
                return v; // 字符串、布尔、JSONObject 原样传入
        }
    }

    private static String answer(int code, Object result) {
        // The ordered JSON object keeps code before result in the reply.
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        if (result != null) json.put("result", result);
        return json.toJSONString();
    }
}
