/*
 * Shows Diagnosis entries as editable text rows, each with a microphone button for speech input.
 * Typed edits go through a per-row TextWatcher into the Diagnosis name and then to the
 * EditTextChangedListener. Speech results from a USCRecognizerDialog are inserted at the cursor
 * and written into the Diagnosis, and then the whole list is refreshed. Focus changes switch a
 * field's long-clickability, and the watcher uses that to tell typing in a focused field apart
 * from text set while a row is bound.
 */
package com.drarorel.dossier.adapter;

import android.Manifest;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gardario.basic.USCRecognizerDialog;
import cn.gardario.basic.USCRecognizerDialogListener;
import cn.gardario.common.USCError;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.Diagnosis;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.medchart.diagnosis.DiagnosisActivity;
import com.obleren.base.permissions2.PermissionUtil;

import java.util.ArrayList;

public class SelectDiagnosisListAdapter extends BaseAdapter
{
  private ArrayList<Diagnosis> diagnoses;
  private DiagnosisActivity context;
  /**
   * Must be set through setOnEditTextChangedListener before the user types, because
   * afterTextChanged calls it without a null check.
   */
  private EditTextChangedListener listener;
  /**
   * 记录当前EditText被输入的位置
   */
  public int currentPosition = -1;

  public SelectDiagnosisListAdapter(DiagnosisActivity content,
                                    ArrayList<Diagnosis> diagnoses)
  {
    this.diagnoses = diagnoses;
    this.context = content;
  }
  @Override
  public int getCount()
  {
    return diagnoses != null ? this.diagnoses.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return diagnoses.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;
    if (convertView == null)
    {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(
          R.layout.selectdiagonsislistelement, null);
      holder.diagons_name_tv = (EditText) convertView.findViewById(R.id.diagons_name_tv);
      holder.diagons_name_img = (ImageView) convertView.findViewById(R.id.diagons_name_img);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder) convertView.getTag();
    }
    // The old watcher is removed first, so a recycled row no longer writes into its previous
    // position. Clearing focus leaves the field long-clickable, so the new watcher ignores the
    // setText that follows.
    removeTextChangedListener(holder);
    addTextChangedListener(holder, position);
    holder.diagons_name_tv.setText(diagnoses.get(position).getTagName());
    final ImageView nameImg = holder.diagons_name_img;

    holder.diagons_name_tv.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public void onFocusChange(View view, boolean flag)
      {
        // Any focus change, whether gained or lost, resets the tracked position.
        currentPosition = -1;
        EditText et = (EditText) view;
        if (flag)
        {
          // A focused field is made not long-clickable, and the watcher treats that as the user
          // typing.
          et.setLongClickable(false);
        }
        else
        {
          et.setLongClickable(true);
        }
      }
    });
    // A new SpeakInput is made on each bind and captures this holder and position.
    final SpeakInput input = new SpeakInput(position, holder, diagnoses);
    holder.diagons_name_img.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // On API 23 and later, RECORD_AUDIO and READ_PHONE_STATE are requested at runtime and
        // denial does nothing. Older versions start the recognizer directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
          PermissionUtil.checkAndRequestPermission(
              v.getContext(),
              new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
              new PermissionUtil.onPermissionListener()
              {
                @Override
                public void onGranted()
                {
                  input.init();
                }

                @Override
                public void onDenied()
                {

                }
              });
        }
        else
        {
          input.init();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });



    return convertView;
  }



  /**
   * 语音听写输入
   */
  private class SpeakInput {
    private USCRecognizerDialog recognizer;
    private ViewHolder _holder;
    private ArrayList<Diagnosis> _diagnoses;
    private int _position;

    public SpeakInput(int position, ViewHolder holder,
                      ArrayList<Diagnosis> diagnoses) {
      _holder = holder;
      _diagnoses = diagnoses;
      _position = position;
    }

    public void init() {

      try {

        // The recognizer takes the key string from resources. It is configured for 16000 Hz audio
        // and the "medical" engine, and it is shown before its VAD timeouts and listener are set.
        recognizer = new USCRecognizerDialog(context, context.getResources()
                .getString(R.string.uscr_api));
        recognizer.setSampleRate(16000);
        recognizer.setEngine("medical");
        recognizer.show();
        recognizer.setVADTimeout(3000, 3000);

        recognizer.setListener(new USCRecognizerDialogListener() {

          @Override
          public void onResult(String s, boolean b) {
            String tempS = s;
            // Only when the flag is true and the text is non-empty is the last character dropped,
            // so a five-character result inserts its first four.
            if (b && tempS.length() > 0) {
              tempS = tempS.substring(0, tempS.length() - 1);

              int start = _holder.diagons_name_tv.getSelectionStart();
              // The text is inserted at the cursor when the cursor lies inside the text. For "abc"
              // with the cursor at 1 it goes after "a". At 3 (the length) or at -1 it is appended.
              if (start >= 0 && start < _holder.diagons_name_tv.length())
                _holder.diagons_name_tv.getEditableText().insert(start, tempS);
              else
                _holder.diagons_name_tv.append(tempS);

              Diagnosis diagnosis = _diagnoses.get(_position);
              // The whole field text, not just the inserted part, becomes the diagnosis name.
              diagnosis.setTagName(_holder.diagons_name_tv.getText().toString());

            }
            // The refresh runs on every result callback, even when nothing was inserted.
            SelectDiagnosisListAdapter.this.notifyDataSetChanged();

          }

          @Override
          public void onEnd(USCError uscError) {

          }
        });
      } catch (Throwable e) {
        ToastWrapper.showText(context.getString(R.string.gardario_error));
        e.printStackTrace();
        return;
      }

    }

  }
  private class ViewHolder
  {
    private EditText diagons_name_tv;
    private ImageView diagons_name_img;
      /**
       * Keeps the watcher currently attached to the field so that the next bind can remove it.
       */
      private TextWatcher textChangedListener;

      public TextWatcher getTextChangedListener() {
          return textChangedListener;
      }

      public void setTextChangedListener(TextWatcher textChangedListener) {
          this.textChangedListener = textChangedListener;
      }

  }

  public void setOnEditTextChangedListener(EditTextChangedListener listener) {

    this.listener = listener;
  }

  /**
   * Receives the Diagnosis whose name was just changed by typing.
   */
  public interface EditTextChangedListener {
      public void onEditTextChangedListener(Diagnosis diagnosis);
  }

    private void addTextChangedListener(final ViewHolder _holder, final int position) {
        TextWatcher textWatcher = getTextChangeListener(position, _holder.diagons_name_tv);
        _holder.diagons_name_tv.addTextChangedListener(textWatcher);
        _holder.setTextChangedListener(textWatcher);
    }

    private void removeTextChangedListener(final ViewHolder _holder) {
        TextWatcher textWatcher = _holder.getTextChangedListener();
        _holder.diagons_name_tv.removeTextChangedListener(textWatcher);
        _holder.diagons_name_tv.clearFocus();
    }

  private TextWatcher getTextChangeListener(final int position, final EditText editText) {

    return new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Guards against the list having shrunk since this watcher was created.
        if (SelectDiagnosisListAdapter.this.diagnoses.size() > position)
        {
          if(!editText.isLongClickable()){
              currentPosition = position;
              // Unchanged text resets the position and skips the callback. The stored name is
              // trimmed and s is not, so typing "abc " over a stored "abc" still counts as a
              // change, which stores "abc" and notifies the listener.
              if (diagnoses.get(currentPosition).getTagName()
                      .equals(s.toString())) {
                  currentPosition = -1;
                  return;
              }

          diagnoses.get(currentPosition).setTagName(s.toString().trim());
          listener.onEditTextChangedListener(diagnoses.get(currentPosition));
          }else{
              // When the field is not being typed in, as when binding calls setText, the change is
              // ignored.
              currentPosition = -1;
          }
        }

      }
    };
  }
}
