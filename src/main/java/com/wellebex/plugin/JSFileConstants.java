package com.wellebex.plugin;

/**
 * 注入页面的脚本
 */
public class JSFileConstants {

    /**
     * console.js：页面内的日志面板(config.enableConsole开启时注入)，收集console输出与脚本错误，点击右下角按钮展开
     */
    public static final String Console = "(function(){if(window.__lightConsole){return}window.__lightConsole=true;var logs=[];var list=null;"
            + "function fmt(a){try{return typeof a===\"object\"?JSON.stringify(a):String(a)}catch(e){return String(a)}}"
            + "function show(line){var d=document.createElement(\"div\");d.style.cssText=\"padding:2px 4px;border-bottom:1px solid #eee;word-break:break-all;color:\"+(line.level===\"error\"?\"#e53935\":(line.level===\"warn\"?\"#f57f17\":\"#333\"));d.textContent=\"[\"+line.level+\"] \"+line.text;list.appendChild(d);list.scrollTop=list.scrollHeight}"
            + "function add(level,args){var s=[];for(var i=0;i<args.length;i++){s.push(fmt(args[i]))}var line={level:level,text:s.join(\" \")};logs.push(line);if(logs.length>200){logs.shift()}if(list){show(line)}}"
            + "[\"log\",\"info\",\"warn\",\"error\",\"debug\"].forEach(function(level){var origin=console[level];console[level]=function(){add(level,arguments);if(origin){origin.apply(console,arguments)}}});"
            + "window.addEventListener(\"error\",function(e){add(\"error\",[e.message+\" (\"+e.filename+\":\"+e.lineno+\")\"])});"
            + "function build(){var btn=document.createElement(\"div\");btn.textContent=\"console\";btn.style.cssText=\"position:fixed;right:10px;bottom:10px;z-index:2147483647;padding:4px 8px;background:#1aad19;color:#fff;font-size:12px;border-radius:4px\";"
            + "var panel=document.createElement(\"div\");panel.style.cssText=\"display:none;position:fixed;left:0;right:0;bottom:0;height:40%;z-index:2147483646;background:#fff;border-top:1px solid #ccc;font:12px monospace\";"
            + "list=document.createElement(\"div\");list.style.cssText=\"height:100%;overflow:auto\";panel.appendChild(list);"
            + "btn.onclick=function(){panel.style.display=panel.style.display===\"none\"?\"block\":\"none\"};"
            + "document.body.appendChild(panel);document.body.appendChild(btn);for(var i=0;i<logs.length;i++){show(logs[i])}}"
            + "if(document.body){build()}else{document.addEventListener(\"DOMContentLoaded\",build)}})();";
}
