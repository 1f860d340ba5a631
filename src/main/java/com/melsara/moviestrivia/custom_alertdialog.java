/*
 * A title-less themed dialog that picks its content layout by resource name at run time. The
 * constructor then binds only the views that layout holds and wires its buttons. Callers fill it
 * through the setter that matches that layout, and the views of other layouts stay null. Results
 * come back through static state, not return values: the language choice lands in
 * idioma_preguntas, and the two confirm buttons set flags on DesbloquearExtras and comodin before
 * dismissing. The OK button is wired for every layout and also saves the user name when the name
 * layout is shown.
 */
package com.melsara.moviestrivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;

public class custom_alertdialog extends Dialog implements View.OnClickListener  {

    Button okButton;
    TextView titulo;
    TextView texto;
    ImageView consejodeuncontacto_foto;
    ProgressBar progressA;
    ProgressBar progressB;
    ProgressBar progressC;
    ProgressBar progressD;
    TextView porcentajeA;
    TextView porcentajeB;
    TextView porcentajeC;
    TextView porcentajeD;
    EditText TxtNombre;
    Button comodinbloqueado_butObtenerPuntos;
    Button comodinbloqueado_butDesbloquearExtras;
    /**
     * Shared by the confirmarextra and comprarrespuesta layouts, which bind different button ids
     * to this field.
     */
    Button alertdialog_confirmarExtra;
    ImageView logo_extra;
    ProgressBar ProgressDesbloqueando;
    /**
     * Holds the normalized layout name, so the SinExtras variant is stored as "comodinbloqueado";
     * onClick compares against it.
     */
    String elLayout = "";
    Context mContext;
    Button seleccionar_preguntas_ingles;
    Button seleccionar_preguntas_espanol;
    /**
     * Static, so the value outlives the dialog and is shared by all instances; it stays "nada"
     * until a language button is pressed.
     */
    public static String idioma_preguntas = "nada";

    public custom_alertdialog(Context context, String nombre_layout) {
        super(context,R.style.custom_alertdialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        Log.v("TEST","Creando dialogo personalizado");

        // The SinExtras name is an alias: it loads the same comodinbloqueado layout but later
        // hides the unlock-extras button instead of wiring it.
        Boolean ocultarButDesbloquearExtras = false;
        if(nombre_layout.equals("comodinbloqueadoSinExtras")){  //layout sin extras.
            ocultarButDesbloquearExtras = true;
            nombre_layout = "comodinbloqueado";
        }
        // Resolves the layout by name, so nombre_layout must match a layout file name; for example
        // "comodinbloqueadoSinExtras" has already been rewritten to "comodinbloqueado" here.
        int idLayout = context.getResources().getIdentifier(nombre_layout, "layout", context.getPackageName());
        Log.v("TEST", "El layout es el del " + nombre_layout + " = " + idLayout);
        setContentView(idLayout);
        elLayout = nombre_layout;

        // Looked up and wired before the branch, for every layout, so each layout passed in is
        // expected to hold alertdialog_OkButton.
        okButton = (Button)findViewById(R.id.alertdialog_OkButton);
        okButton.setOnClickListener(this);

        titulo = (TextView)findViewById(R.id.alertdialog_titulo);
        texto = (TextView)findViewById(R.id.alertdialog_texto);

        // Each branch binds only its own views, and fields of other layouts stay null, so calling
        // their setters on this dialog would throw.
        if(nombre_layout.equals("consejodeunamigo")){
            consejodeuncontacto_foto  = (ImageView)findViewById(R.id.consejodeuncontacto_foto);
        }else if(nombre_layout.equals("respuestasdeotros")){
            progressA  = (ProgressBar)findViewById(R.id.progressA);
            progressB  = (ProgressBar)findViewById(R.id.progressB);
            progressC  = (ProgressBar)findViewById(R.id.progressC);
            progressD  = (ProgressBar)findViewById(R.id.progressD);

            porcentajeA  = (TextView)findViewById(R.id.porcentajeA);
            porcentajeB  = (TextView)findViewById(R.id.porcentajeB);
            porcentajeC  = (TextView)findViewById(R.id.porcentajeC);
            porcentajeD  = (TextView)findViewById(R.id.porcentajeD);
        }else if(nombre_layout.equals("cambiarnombreusuario")){
            TxtNombre = (EditText)findViewById(R.id.TxtNombre);
            okButton.setText(mContext.getString(R.string.texto_boton_guardarUsuario));
        }else if(nombre_layout.equals("comodinbloqueado")){
            comodinbloqueado_butObtenerPuntos  = (Button)findViewById(R.id.comodinbloqueado_butObtenerPuntos);
            comodinbloqueado_butObtenerPuntos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opens the offers screen of the shared Tapjoy connection instance.
                    TapjoyConnect.getTapjoyConnectInstance().showOffers();
                }
            });


            comodinbloqueado_butDesbloquearExtras  = (Button)findViewById(R.id.comodinbloqueado_butDesbloquearExtras);
            // Uses GONE rather than INVISIBLE so the hidden button takes no space in the layout.
            if(ocultarButDesbloquearExtras){
                comodinbloqueado_butDesbloquearExtras.setVisibility(View.GONE);
            }else{
                comodinbloqueado_butDesbloquearExtras.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Starts the unlock screen with the dialog's context; this listener does
                        // not dismiss the dialog.
                        Intent intent = new Intent(mContext, DesbloquearExtras.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        }else if(nombre_layout.equals("confirmarextra")){

            alertdialog_confirmarExtra  = (Button)findViewById(R.id.alertdialog_confirmarExtra);
            alertdialog_confirmarExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sets the static flag before dismissing, so code that runs once the dialog
                    // closes can read the confirmation from DesbloquearExtras.
                    DesbloquearExtras.seConfirmo = true;
                    dismiss();
                }
            });

            logo_extra = (ImageView)findViewById(R.id.logo_extra);

        }else if(nombre_layout.equals("desbloqueandoextra")){

            logo_extra = (ImageView)findViewById(R.id.logo_extra);
            ProgressDesbloqueando = (ProgressBar)findViewById(R.id.ProgressDesbloqueando);

        }else if(nombre_layout.equals("comprarrespuesta")){
            // Reuses the alertdialog_confirmarExtra field with a different button id, so
            // esconderBotonConfirmarComprarRespuesta hides this button too.
            alertdialog_confirmarExtra  = (Button)findViewById(R.id.but_confirmarcomprarrespuesta);
            alertdialog_confirmarExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same pattern as confirmarextra, but the flag lives on comodin.
                    comodin.seConfirmoComprarRespuesta = true;
                    dismiss();
                }
            });

            logo_extra = (ImageView)findViewById(R.id.logo_extra);

        }else if(nombre_layout.equals("cambiaridiomas")){

            seleccionar_preguntas_ingles  = (Button)findViewById(R.id.seleccionar_preguntas_ingles);
            // The dialog itself is the listener, and onClick tells the two language buttons apart
            // by reference.
            seleccionar_preguntas_ingles.setOnClickListener(this);

            seleccionar_preguntas_espanol  = (Button)findViewById(R.id.seleccionar_preguntas_espanol);
            seleccionar_preguntas_espanol.setOnClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by identity, and fields left null in this layout never match a
        // clicked view, so only bound buttons are handled.
        if(v == okButton){
            // Only the name layout binds TxtNombre, so the stored layout name guards the save.
            if(elLayout.equals("cambiarnombreusuario")){ //Si es editnombre, guardamos el nombre.
                // Opens a database connection for each save and closes it right after; the text is
                // stored as typed, even if empty.
                DBManager DBManager = new DBManager(mContext) ;
                DBManager.open();
                DBManager.setNombreUsuario(TxtNombre.getText().toString());
                DBManager.close();
            }

            this.dismiss();
        }else if(v == seleccionar_preguntas_ingles){
            // Written to the static field, so the choice is still readable after dismiss.
            idioma_preguntas = "english";
            dismiss();
        }else if(v == seleccionar_preguntas_espanol){
            idioma_preguntas = "español";
            dismiss();
        }
    }

    public void setTitulo(String texto_titulo){
        titulo.setText(texto_titulo);
    }

    public void setTexto(String texto_texto){
        texto.setText(texto_texto);
    }

    public void setConsejodeuncontacto_foto(Bitmap imagen_contacto){
        consejodeuncontacto_foto.setImageBitmap(imagen_contacto);
    }

    /**
     * Expects the respuestasdeotros layout; each value sets its bar's progress unchanged and its
     * label padded to at least two digits.
     */
    public void setRespuestasdeotros_porcentajes(int pA, int pB, int pC, int pD){
        String porA = Integer.toString(pA) + "%";
        String porB = Integer.toString(pB) + "%";
        String porC = Integer.toString(pC) + "%";
        String porD = Integer.toString(pD) + "%";

        // Pads single digits so the labels keep a fixed width: 7 gives "07%", 45 gives "45%" and
        // 100 gives "100%".
        if(pA < 10){
            porA = "0" + porA;
        }
        if(pB < 10){
            porB = "0" + porB;
        }
        if(pC < 10){
            porC = "0" + porC;
        }
        if(pD < 10){
            porD = "0" + porD;
        }

        progressA.setProgress(pA);
        porcentajeA.setText(porA);
        progressB.setProgress(pB);
        porcentajeB.setText(porB);
        progressC.setProgress(pC);
        porcentajeC.setText(porC);
        progressD.setProgress(pD);
        porcentajeD.setText(porD);
    }

    public void setNombreEditText(String nombre){
        TxtNombre.setText(nombre);
    }

    /**
     * Looks up a drawable by name, so image_resource is a drawable name; it needs a layout that
     * binds logo_extra: confirmarextra, desbloqueandoextra or comprarrespuesta.
     */
    public void setLogo_extra(String image_resource){
        int idDrawable = mContext.getResources().getIdentifier(image_resource, "drawable", mContext.getPackageName());
        logo_extra.setImageResource(idDrawable);
    }

    /**
     * Only for desbloqueandoextra. It acts one way only: while the spinner is visible it swaps it
     * for the text and OK button, and once the spinner is hidden, further calls do nothing.
     */
    public void toggleProgress(){
        if(ProgressDesbloqueando.getVisibility() == View.VISIBLE){
            ProgressDesbloqueando.setVisibility(View.GONE);
            texto.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects the comodinbloqueado layout, where both buttons are bound, including in the
     * SinExtras variant.
     */
    public void esconderBotonesBonus(){
        comodinbloqueado_butObtenerPuntos.setVisibility(View.GONE);
        comodinbloqueado_butDesbloquearExtras.setVisibility(View.GONE);
    }

    /**
     * Hides whichever confirm button the current layout bound, from confirmarextra or
     * comprarrespuesta.
     */
    public void esconderBotonConfirmarComprarRespuesta(){
        alertdialog_confirmarExtra.setVisibility(View.GONE);
    }

}
