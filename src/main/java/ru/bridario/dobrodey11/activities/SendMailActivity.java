/*
 * Collects a subject and message typed by the user and hands them to an installed mail app,
 * addressed to the single recipient in EMAIL. Tapping the send button builds an ACTION_SEND intent
 * and asks the package manager whether any activity can take it. Only then does it call sendMail;
 * otherwise a toast reports that no mail client is installed. On API level 19 a warning dialog
 * that cannot be cancelled comes first, and sendMail runs only when that dialog is closed.
 */
package ru.bridario.dobrodey11.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import ru.bridario.dobrodey11.R;

public class SendMailActivity extends AppCompatActivity {

    private final String EMAIL = "support@mail.example";
    private EditText editTextSubject, editTextMessage;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);//Отображение кнопки назад
        actionBar.setDisplayShowHomeEnabled(true);


        setContentView(R.layout.activity_send_mail);
        editTextSubject = findViewById(R.id.send_mail_subject);
        editTextMessage = findViewById(R.id.send_mail_message);
        btnSend = findViewById(R.id.send_mail_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type takes part in intent matching, so both the existence check and the
                // chooser consider only apps that declare they handle mail messages.
                emailIntent.setType("message/rfc822");

                if(mailClientExists(emailIntent, getApplicationContext())){//если почтовый клиент установлен

                    if(Build.VERSION.SDK_INT == 19){//если версия андроид 4.4, то необходимо дать разрешение приложению на работу через аккаунт google

                        AlertDialog.Builder builder = new AlertDialog.Builder(SendMailActivity.this);
                        builder.setTitle("Внимание!");
                        builder.setMessage("У Вас установлен почтовый клиент, который блокирует авторизацию через аккаунт Google. Для отправки писем необходимо дать разрешение данной программе. Для этого проверьте свою почту и следуйте инструкциям, которые указаны в письме от Google.");
                        // Back or an outside tap cannot dismiss the dialog, so the negative button
                        // is the only way out, and that button also triggers sendMail.
                        builder.setCancelable(false);
                        builder.setNegativeButton("Закрыть данное уведомление", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // emailIntent is final so this inner listener can capture it;
                                // sending waits until the user has closed the warning.
                                sendMail(emailIntent);
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }else{

                        sendMail(emailIntent);

                    }

                }else{
                    Toast.makeText(SendMailActivity.this, "Действие невозможно! На вашем устройстве не установлен почтовый клиент.", Toast.LENGTH_LONG).show();
                }



            }
        });


    }

    private boolean mailClientExists(final Intent emailIntent, final Context context) {
        PackageManager pacMgr = context.getPackageManager();
        // Flags of 0 add no extra filtering, and an empty list means no activity resolves the
        // intent, so the method returns false.
        List<ResolveInfo> mailApps = pacMgr.queryIntentActivities(emailIntent, 0);
        return  (mailApps.size() != 0);
    }

    private void sendMail(Intent emailIntent){

        String subject = editTextSubject.getText().toString();
        String message = editTextMessage.getText().toString();

        // Only exactly empty strings are rejected, so a subject of a single space passes. When
        // either field is empty, nothing is sent and the screen stays open with a toast.
        if(!subject.equals("") && !message.equals("")) {
            // EXTRA_EMAIL takes an array of recipients, here holding just the EMAIL constant.
            String[] receiver = new String[]{EMAIL};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, receiver);
            // Передаем тему письма прямо в интент
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Передаем текст сообщения прямо в интент
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);

            //предлагаем выбрать программу для отправки письма
            startActivity(Intent.createChooser(emailIntent, "Выберите программу для отправки письма"));
            // The form closes right after the chooser starts, so the user does not return to it
            // from the mail app; this happens only on the branch where both fields are filled.
            finish();
        }else{
            Toast.makeText(SendMailActivity.this, "Ошибка! Текстовые поля пустые.", Toast.LENGTH_LONG).show();
        }
    }
}
