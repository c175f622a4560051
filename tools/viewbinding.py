"""Build step run by tools/aar.sh: writes a binding class for each layout in
com.fenvoro.iptv.databinding, as Android's view binding generates them (inflate, bind, getRoot and
one field per view that has an id)."""
import os
import sys
import xml.etree.ElementTree as ET

ANDROID = '{http://schemas.android.com/apk/res/android}'
res, out = sys.argv[1], sys.argv[2]
os.makedirs(out, exist_ok=True)


def java_type(tag):
    return tag if '.' in tag else 'android.widget.' + tag


for layout in sorted(os.listdir(os.path.join(res, 'layout'))):
    name = layout[:-len('.xml')]
    cls = ''.join(part.capitalize() for part in name.split('_')) + 'Binding'
    root = ET.parse(os.path.join(res, 'layout', layout)).getroot()
    views = [(v.get(ANDROID + 'id').split('/')[1], java_type(v.tag)) for v in root.iter() if v.get(ANDROID + 'id')]
    root_type = java_type(root.tag)
    fields = ''.join(f'  public final {t} {n};\n' for n, t in views)
    finds = ''.join(f'    this.{n} = rootView.findViewById(R.id.{n});\n' for n, _ in views)
    with open(os.path.join(out, cls + '.java'), 'w') as f:
        f.write(f'''package com.fenvoro.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.fenvoro.iptv.R;

/** Generated from res/layout/{layout}. */
public final class {cls} {{
  private final {root_type} rootView;
{fields}
  private {cls}(View rootView) {{
    this.rootView = ({root_type}) rootView;
{finds}  }}

  public {root_type} getRoot() {{
    return rootView;
  }}

  public static {cls} inflate(LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate(R.layout.{name}, parent, false);
    if (attachToParent) {{
      parent.addView(root);
    }}
    return bind(root);
  }}

  public static {cls} bind(View rootView) {{
    return new {cls}(rootView);
  }}
}}
''')
