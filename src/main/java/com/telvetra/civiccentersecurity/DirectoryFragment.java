package com.telvetra.civiccentersecurity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends BaseFragment
{
  private static final String URL_KEY = "DirectoryURL";
  private WebView mWebView;

  private static List<String> JavaScript;

  public static void LoadJavaScript()
  {
    try {
      if (JavaScript == null || JavaScript.size() == 0) {

        Server.GetDirectoryJavaScript(new UrlHelper.UrlCallback() {
          @Override
          public void onResponse(boolean success, String response)
          {
            if (success && response != null) {

              // Print out what we received
              Logger.Info("Loaded javascript: " + response);

              // Create a new list
              JavaScript = new ArrayList<>();
              String[] lines = response.replace("\r\n", "\n").split("\n");
              for (String line : lines) {
                if (!line.startsWith("//") && !line.trim().isEmpty()) {
                  // This line is not a comment and is not an empty line. Add it to the JavaScript list.
                  JavaScript.add(line);
                }
              }
            }
            else {
              Logger.Warning("Failed to retrieve javascript from web server. Success = " + success);
            }
          }
        });
      }
    } catch (Exception ex){
      Logger.Error("Failed to get javascript for directory pages.", ex);
    }
  }

  public static DirectoryFragment NewInstance(String url)
  {
    Bundle args = new Bundle();
    args.putString(URL_KEY, url);

    DirectoryFragment t = new DirectoryFragment();
    t.setArguments(args);
    return t;
  }

  @Override
  @Nullable
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View parent = inflater.inflate(R.layout.directory_fragment, container, false);

    mWebView = (WebView) parent.findViewById(R.id.directory_webview);
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);

    // Set the web view client to enforce that no outside apps are opened
    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        view.loadUrl(url);
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
        super.onPageFinished(view, url);

        // Allow the JavaScript to be injected
        if (JavaScript != null) {

          // Build a javascript: URL that defines and runs a function with the loaded lines
          StringBuilder sb = new StringBuilder();
          sb.append("javascript: function t () {");
          sb.append("console.log('Run javascript from server.');");
          for (int i = 0; i < JavaScript.size(); i++) {
            sb.append(JavaScript.get(i));
            sb.append("\n");
          }
          sb.append("};");
          sb.append("t();");

          Logger.Info("Executing JavaScript: " + sb.toString());
          view.loadUrl(sb.toString());
        }
      }
    });

    return parent;
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // Get the JavaScript to inject into the directory pages
    LoadJavaScript();

    // Set the web view URL
    String url = getArguments().getString(URL_KEY);
    mWebView.loadUrl(url);
  }

  @Override
  protected String getScreenName()
  {
    return "Directory Screen";
  }
}
