package cn.ixviren.app.activity;
public class TagAdapterProbe { public android.widget.BaseAdapter make(java.util.List<String> l) { return new TagAdapter(l); } }
