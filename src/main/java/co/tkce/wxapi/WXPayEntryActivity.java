package co.tkce.wxapi;

/** Where WeChat answers a pay request; WXEntryActivity posts the outcome. */
public class WXPayEntryActivity extends WXEntryActivity {
}
