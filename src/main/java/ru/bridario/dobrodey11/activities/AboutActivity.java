/*
 * Shows an About screen built with the AboutPage library, with the launcher icon, a multi-line
 * description of the movement's curator and programmer, a version item and a website link, plus an
 * Up button in the action bar.
 */
package ru.bridario.dobrodey11.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

import ru.bridario.dobrodey11.R;

public class AboutActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each role title is followed by a name on the next line, and a blank line separates the
        // two roles.
        StringBuilder sb = new StringBuilder();
        sb.append("Куратор волонтёрского движения \"Добродей-11\":\n");
        sb.append("Иванов Иван Иванович\n\n");
        sb.append("Программист:\n");
        sb.append("Петров Пётр Петрович");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // isRTL(false) keeps a left-to-right layout, and the created View is used as the whole
        // content, so no layout resource is inflated.
        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setImage(R.mipmap.ic_launcher)
                .setDescription(sb.toString())
                .addItem(new Element().setTitle("Версия 1.1"))
                .addWebsite("http://college.example/volontery.php", "Открыть web-страницу нашего движения " +
                        "на сайте Коми республиканского агропромышленного техникума")
                .create();

        setContentView(aboutPage);
    }

}
