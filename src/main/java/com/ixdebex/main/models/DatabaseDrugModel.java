/*
 * Holds one drug record: its ids, its dosage, form and package text, and interaction codes with
 * short-info ids for pregnancy, lactation, each trimester, alcohol and driving. It also turns a
 * shape string or a pharmaceutical-form string into a drawable resource id. Callers set the public
 * fields directly, and most getters return them unchanged. getTxtPharmaceuticalForm is the
 * exception: it shortens the stored form text in place. That changes what
 * getClearTxtPharmaceuticalForm returns from then on.
 */
package com.ixdebex.main.models;

import android.content.Context;

import com.ixdebex.main.R;

public class DatabaseDrugModel
{

    public Integer ActiveSubstanceId;
    public Integer DrugId;
    public String EanCode;
    public Integer DrugFormId;
    public Integer FormId;
    public Integer DosageId;
    public Integer PackageId;
    /**
     * Boxed Id, which getId returns. It is a separate field from the primitive id declared below,
     * and nothing here copies one into the other.
     */
    public Integer Id;
    public String develop;
    public String Name;
    public String txtDosage;
    public String txtPharmaceuticalForm;
    public String txtPackage;
    public String Values;
    /**
     * Primitive record id. It is not returned by getId, and it defaults to 0 rather than null.
     */
    public long id;
    /**
     * These interaction codes and short-info ids are boxed Integers, so null means no value was
     * assigned.
     */
    public Integer PregShortInfoId;
    public Integer LacShortInfoId;
    public Integer Lac_interaction;
    public Integer Preg_interaction;
    public Integer Trim1ShortInfoId;
    public Integer Trim2ShortInfoId;
    public Integer Trim3ShortInfoId;
    public Integer Trim1_interaction;
    public Integer Trim2_interaction;
    public Integer Trim3_interaction;
    public Integer Alcohol_interaction;
    public Integer Drive_interaction;
    public Integer AlcoholInfluenceId;
    public Integer AlcoholObservationId;


    public VisualForm VisualFormModel;

    public VisualForm getVisualFormModel()
    {
        return VisualFormModel;
    }

    /**
     * Tests each keyword against the lowercased ShapeUrl with no else between the tests, so the
     * last matching keyword sets the result. For example, "round_square" matches "round" and then
     * "square", and yields the square drawable. ShapeUrl must be non-null because toLowerCase is
     * called on it directly.
     */
    public Integer getShape(String ShapeUrl)
    {
        // Used when no keyword appears in the string.
        Integer _image = R.drawable.med_other_black_24dp;
        if (ShapeUrl.toLowerCase().contains("bullet"))
            _image = R.drawable.drug_shapes_bullet_24dp;
        if (ShapeUrl.toLowerCase().contains("capsule"))
            _image = R.drawable.drug_shapes_capsule_24dp;
        if (ShapeUrl.toLowerCase().contains("clover"))
            _image = R.drawable.drug_shapes_clover_24dp;
        if (ShapeUrl.toLowerCase().contains("diamon"))
            _image = R.drawable.drug_shapes_diamond_24dp;
        if (ShapeUrl.toLowerCase().contains("double"))
            _image = R.drawable.drug_shapes_doublecircle_24dp;
        if (ShapeUrl.toLowerCase().contains("freeform"))
            _image = R.drawable.drug_shapes_freeform_24dp;
        if (ShapeUrl.toLowerCase().contains("hexagon"))
            _image = R.drawable.drug_shapes_hexagon_24dp;
        if (ShapeUrl.toLowerCase().contains("octagon"))
            _image = R.drawable.drug_shapes_octagon_24dp;
        if (ShapeUrl.toLowerCase().contains("oval"))
            _image = R.drawable.drug_shapes_oval_24dp;
        if (ShapeUrl.toLowerCase().contains("pentagon"))
            _image = R.drawable.drug_shapes_pentagon_24dp;
        if (ShapeUrl.toLowerCase().contains("round"))
            _image = R.drawable.drug_shapes_round_24dp;
        if (ShapeUrl.toLowerCase().contains("semi"))
            _image = R.drawable.drug_shapes_semicircle_24dp;
        if (ShapeUrl.toLowerCase().contains("square"))
            _image = R.drawable.drug_shapes_square_24dp;
        if (ShapeUrl.toLowerCase().contains("tear"))
            _image = R.drawable.drug_shapes_tear_24dp;
        if (ShapeUrl.toLowerCase().contains("trapezoid"))
            _image = R.drawable.drug_shapes_trapezoid_24dp;
        if (ShapeUrl.toLowerCase().contains("triangle"))
            _image = R.drawable.drug_shapes_triangle_24dp;

        return _image;
    }

    /**
     * Maps the form text to a white icon by looking for localized keywords read through the
     * context. The keywords are checked in sequence and each match overwrites the last, so the
     * last one found in the text wins. For example, text containing both the tablet and the powder
     * keyword gives the sachet icon, because powder is tested later.
     */
    public Integer getImagePFType(Context context, String PharmFormtype)
    {
        Integer _toReturn;
        // A null form skips every test and goes straight to the generic icon.
        if(PharmFormtype!=null)
        {
            // null marks "nothing matched yet", and the check at the end of the block relies on
            // it.
            _toReturn = null;
            // Only the input is lowercased. Each resource string is used exactly as stored, so a
            // match depends on that string's case.
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_suspension)))
            {
                _toReturn = R.drawable.med_bottle_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_suspension)))
            {
                _toReturn = R.drawable.med_bottle_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_syrup)))
            {
                _toReturn = R.drawable.med_bottle_white_24dp;
            }

            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_tablet)))
            {
                _toReturn = R.drawable.med_tablet_white_24dp;
            }

            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_drops)))
            {
                _toReturn = R.drawable.med_droplet_white_24dp;
            }

            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_aerosol)))
            {
                _toReturn = R.drawable.med_spray_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_granule)))
            {
                _toReturn = R.drawable.med_sachet_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_capsule)))
            {
                _toReturn = R.drawable.med_other_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_pastille)))
            {
                _toReturn = R.drawable.med_tablet_white_24dp;
            }

            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_powder)))
            {
                _toReturn = R.drawable.med_sachet_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_liquid)))
            {
                _toReturn = R.drawable.med_bottle_white_24dp;
            }


            // Either the bottle keyword or the liter keyword gives the bottle icon.
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_bottle))
                || PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_liter)))
            {
                _toReturn = R.drawable.med_bottle_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_amp)))
            {
                _toReturn = R.drawable.med_ampoule_white_24dp;
            }
            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_inhalant)))
            {
                _toReturn = R.drawable.med_other_white_24dp;
            }

            if (PharmFormtype.toLowerCase().contains(context.getString(R.string.poket_pharmaceutical_form_patch)))
            {
                _toReturn = R.drawable.med_sachet_white_24dp;
            }
            // If no keyword matched, the generic white icon is used, so the method returns a
            // drawable id in every case.
            if (_toReturn==null){
                _toReturn = R.drawable.med_other_white_24dp;
            }

        }else{
            _toReturn = R.drawable.med_other_white_24dp;
        }

        return  _toReturn;
    }

    /**
     * Returns the String field VisualForm, not the VisualFormModel object.
     */
    public String getVisualForm() {
        return VisualForm;
    }

    public void setVisualForm(String visualForm) {
        VisualForm = visualForm;
    }

    public String VisualForm;
    public String VisualColor;

    public String getVisualColor() {
        return VisualColor;
    }

    public void setVisualColor(String visualColor) {
        VisualColor = visualColor;
    }

    public String getTxtDosage()
    {
        return txtDosage;
    }

    // keeps only the first word of the form, cut at the first comma; "dose" when unset
    public String getTxtPharmaceuticalForm()
    {
        // The truncated value is written back into the field. For example, "Tablet, film-coated"
        // splits on the space to "Tablet,", then on the comma to "Tablet", and "Tablet" is stored.
        // A leading space makes the first piece empty, so the result is "".
        if(txtPharmaceuticalForm!=null) {
            String[] separated = txtPharmaceuticalForm.split(" ");
            String first_form = separated[0];
            if(first_form.contains(",")){
                String[] separated_second = first_form.split(",");
                first_form = separated_second[0];
            }
            // Because the field is overwritten, the full text is lost after the first call, and
            // calling again returns the same short value.
            txtPharmaceuticalForm = first_form;
        }else
        {
            // A null form is replaced with "dose" and stored, so it is no longer null afterwards.
            txtPharmaceuticalForm="dose";
        }
        return txtPharmaceuticalForm;
    }

    /**
     * Returns the field as it is now: the full text before getTxtPharmaceuticalForm is called, and
     * the shortened text after.
     */
    public String getClearTxtPharmaceuticalForm(){return txtPharmaceuticalForm;}



    public String getTxtPackage()
    {
        return txtPackage;
    }

    /**
     * Returns the boxed Id, which can be null. It does not return the primitive id.
     */
    public Integer getId()
    {
        return Id;
    }

    public String getValues()
    {
        return Values;
    }
    public String getName()
    {
        return Name;
    }
    public Integer getDrugFormId()
    {
        return DrugFormId;
    }
    public Integer getPackageId()
    {
        return PackageId;
    }
    public Integer getDosageId()
    {
        return DosageId;
    }
    @SuppressWarnings("unused")
    public String getEanCode()
    {
        return EanCode;
    }
    public Integer getActiveSubstanceId(){return ActiveSubstanceId;}
    public Integer getDrugId() {
        return DrugId;
    }
    public Integer getFormId() {
        return FormId;
    }

    public Integer getPregShortInfoId() {
        return PregShortInfoId;
    }

    public Integer getLacShortInfoId() {
        return LacShortInfoId;
    }

    public Integer getLac_interaction() {
        return Lac_interaction;
    }

    public Integer getPreg_interaction() {
        return Preg_interaction;
    }

    public Integer getTrim1ShortInfoId() {
        return Trim1ShortInfoId;
    }

    public Integer getTrim2ShortInfoId() {
        return Trim2ShortInfoId;
    }

    public Integer getTrim3ShortInfoId() {
        return Trim3ShortInfoId;
    }

    public Integer getTrim1_interaction() {
        return Trim1_interaction;
    }

    public Integer getTrim2_interaction() {
        return Trim2_interaction;
    }

    public Integer getTrim3_interaction() {
        return Trim3_interaction;
    }

    public Integer getAlcohol_interaction() {
        return Alcohol_interaction;
    }

    public Integer getDrive_interaction() {
        return Drive_interaction;
    }

    public Integer getAlcoholInfluenceId() {
        return AlcoholInfluenceId;
    }

    public Integer getAlcoholObservationId() {
        return AlcoholObservationId;
    }
}
