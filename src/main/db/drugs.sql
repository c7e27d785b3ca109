-- Sample drug reference database (made-up data), built into the assets/us file that DrugDatabase reads.
-- EAN codes use the 2xx in-store range, so they name no real product. EanCode is TEXT: the lookups
-- bind it as a string, and the few getInt reads only truncate it.
PRAGMA user_version = 1;
BEGIN TRANSACTION;

CREATE TABLE Drugs (Id INTEGER PRIMARY KEY, Name TEXT NOT NULL);
CREATE TABLE Pharmaceutical_forms (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE Dosages (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE Packages (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE Active_substances (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE InActive_substances (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE Generic_substances (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE Preg_shortinfos (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE Lac_shortinfos (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
CREATE TABLE Alcohol_influences (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
-- Ids equal the Alcohol_interaction code they describe (1 limit, 2 avoid, 3 do not drink).
CREATE TABLE Alcohol_observations (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);
-- Ids equal the Drive_interaction code they describe (0 may drive, 1 must not, 2 caution).
CREATE TABLE Drive_shortinfo (Id INTEGER PRIMARY KEY, Value TEXT NOT NULL);

-- One row per drug form and strength. Preg_interaction and Lac_interaction: 0 no data,
-- 1 safe, 2-3 caution, 4 serious caution, 5-10 contraindicated. Alcohol_interaction: 0 none,
-- 1-3 warning. VisualColor lists colours joined by '+'.
CREATE TABLE Drug_Pharmaceutical_form (
    Id INTEGER PRIMARY KEY,
    DrugId INTEGER NOT NULL REFERENCES Drugs (Id),
    Name TEXT NOT NULL,
    FormId INTEGER NOT NULL REFERENCES Pharmaceutical_forms (Id),
    DosageId INTEGER NOT NULL REFERENCES Dosages (Id),
    PIndex INTEGER NOT NULL,
    VisualForm TEXT NOT NULL,
    VisualColor TEXT NOT NULL,
    PregShortInfoId INTEGER NOT NULL,
    Preg_interaction INTEGER NOT NULL,
    LacShortInfoId INTEGER NOT NULL,
    Lac_interaction INTEGER NOT NULL,
    Alcohol_interaction INTEGER NOT NULL,
    AlcoholInfluenceId INTEGER NOT NULL,
    AlcoholObservationId INTEGER NOT NULL,
    Drive_interaction INTEGER NOT NULL
);
-- One row per sold package; its Id is the drug package id the app stores for a user's drug.
CREATE TABLE Drug_Pharmaceutical_form_Package (
    Id INTEGER PRIMARY KEY,
    DrugFormId INTEGER NOT NULL REFERENCES Drug_Pharmaceutical_form (Id),
    PackageId INTEGER NOT NULL REFERENCES Packages (Id),
    EanCode TEXT NOT NULL UNIQUE
);
CREATE TABLE Drug_Pharmaceutical_form_Active_substance (
    DrugFormId INTEGER NOT NULL REFERENCES Drug_Pharmaceutical_form (Id),
    ActiveSubstanceId INTEGER NOT NULL REFERENCES Active_substances (Id)
);
CREATE TABLE Drug_Pharmaceutical_form_InActive_substance (
    DrugFormId INTEGER NOT NULL REFERENCES Drug_Pharmaceutical_form (Id),
    InActiveSubstanceId INTEGER NOT NULL REFERENCES InActive_substances (Id)
);
CREATE TABLE Drug_Pharmaceutical_form_Generic_substance (
    DrugFormId INTEGER NOT NULL REFERENCES Drug_Pharmaceutical_form (Id),
    GenericSubstanceId INTEGER NOT NULL REFERENCES Generic_substances (Id)
);

CREATE VIEW Package AS
    SELECT Id, Id AS PackageId, Value AS Package FROM Packages;

CREATE VIEW GET_DRUG_BY_EAN AS
    SELECT p.Id AS _id, p.Id AS Id, p.EanCode AS EanCode, f.DrugId AS DrugId, d.Name AS Name,
           f.DosageId AS DosageId, ds.Value AS Dosage, p.PackageId AS PackageId, pk.Value AS Package,
           f.FormId AS FormId, pf.Value AS PharmaceuticalForm, f.PIndex AS PIndex, f.Id AS DFId,
           f.PregShortInfoId AS PregShortInfoId, f.Preg_interaction AS Preg_interaction,
           f.LacShortInfoId AS LacShortInfoId, f.Lac_interaction AS Lac_interaction,
           f.Alcohol_interaction AS Alcohol_interaction, f.AlcoholInfluenceId AS AlcoholInfluenceId,
           f.AlcoholObservationId AS AlcoholObservationId, f.Drive_interaction AS Drive_interaction
    FROM Drug_Pharmaceutical_form_Package p
    JOIN Drug_Pharmaceutical_form f ON f.Id = p.DrugFormId
    JOIN Drugs d ON d.Id = f.DrugId
    JOIN Dosages ds ON ds.Id = f.DosageId
    JOIN Packages pk ON pk.Id = p.PackageId
    JOIN Pharmaceutical_forms pf ON pf.Id = f.FormId;

CREATE VIEW GET_DRUG_BY_NAME_FIX AS
    SELECT * FROM GET_DRUG_BY_EAN;

CREATE VIEW GET_DRUG_BY_ID AS
    SELECT f.Id AS Id, f.DrugId AS DrugId, d.Name AS Name,
           f.PregShortInfoId AS PregShortInfoId, f.Preg_interaction AS Preg_interaction,
           f.LacShortInfoId AS LacShortInfoId, f.Lac_interaction AS Lac_interaction,
           f.Alcohol_interaction AS Alcohol_interaction, f.AlcoholInfluenceId AS AlcoholInfluenceId,
           f.AlcoholObservationId AS AlcoholObservationId, f.Drive_interaction AS Drive_interaction
    FROM Drug_Pharmaceutical_form f
    JOIN Drugs d ON d.Id = f.DrugId;

CREATE VIEW DRUG_NAME_SEARCHER AS
    SELECT f.Id AS Id, f.DrugId AS DrugId, d.Name AS Name, pf.Value AS Value,
           f.VisualForm AS VisualForm, f.VisualColor AS VisualColor
    FROM Drug_Pharmaceutical_form f
    JOIN Drugs d ON d.Id = f.DrugId
    JOIN Pharmaceutical_forms pf ON pf.Id = f.FormId;

CREATE VIEW DRUG_NAME_SEARCHER_DRUG_ID AS
    SELECT Id, DrugId, Value, VisualForm, VisualColor FROM DRUG_NAME_SEARCHER;

CREATE VIEW GET_ACTIVE_SUBSTANCE AS
    SELECT DISTINCT f.DrugId AS DrugId, d.Name AS Name, a.Id AS ActiveSubstanceId, a.Value AS Value
    FROM Drug_Pharmaceutical_form_Active_substance s
    JOIN Drug_Pharmaceutical_form f ON f.Id = s.DrugFormId
    JOIN Drugs d ON d.Id = f.DrugId
    JOIN Active_substances a ON a.Id = s.ActiveSubstanceId
    ORDER BY f.DrugId, a.Id;

CREATE VIEW GET_INACTIVE_SUBSTANCE AS
    SELECT DISTINCT f.DrugId AS DrugId, i.Id AS ActiveSubstanceId, i.Value AS Value
    FROM Drug_Pharmaceutical_form_InActive_substance s
    JOIN Drug_Pharmaceutical_form f ON f.Id = s.DrugFormId
    JOIN InActive_substances i ON i.Id = s.InActiveSubstanceId
    ORDER BY f.DrugId, i.Id;

CREATE VIEW GET_GENERIC_SUBSTANCE AS
    SELECT DISTINCT f.DrugId AS DrugId, g.Id AS ActiveSubstanceId, g.Value AS Value
    FROM Drug_Pharmaceutical_form_Generic_substance s
    JOIN Drug_Pharmaceutical_form f ON f.Id = s.DrugFormId
    JOIN Generic_substances g ON g.Id = s.GenericSubstanceId
    ORDER BY f.DrugId, g.Id;

CREATE VIEW GET_PACKAGE_BY_FORM_ID AS
    SELECT p.DrugFormId AS DrugFormId, p.Id AS Id, pk.Value AS Package
    FROM Drug_Pharmaceutical_form_Package p
    JOIN Packages pk ON pk.Id = p.PackageId;

CREATE VIEW GET_PACKAGE_BY_ID AS
    SELECT f.DrugId AS DrugId, p.PackageId AS PackageId, pk.Value AS Package
    FROM Drug_Pharmaceutical_form_Package p
    JOIN Drug_Pharmaceutical_form f ON f.Id = p.DrugFormId
    JOIN Packages pk ON pk.Id = p.PackageId;

CREATE VIEW GET_PHARMACEUTICAL_FORM_BY_ID AS
    SELECT f.DrugId AS DrugId, f.Id AS PharmaceuticalFormId, pf.Value || ' ' || ds.Value AS Value
    FROM Drug_Pharmaceutical_form f
    JOIN Pharmaceutical_forms pf ON pf.Id = f.FormId
    JOIN Dosages ds ON ds.Id = f.DosageId;

INSERT INTO Drugs (Id, Name) VALUES
(1, 'Paracetamol'),
(2, 'Ibuprofen'),
(3, 'Acetylsalicylic acid'),
(4, 'Amoxicillin'),
(5, 'Amoxicillin + Clavulanic acid'),
(6, 'Metformin'),
(7, 'Warfarin'),
(8, 'Omeprazole'),
(9, 'Atorvastatin'),
(10, 'Diazepam');

INSERT INTO Pharmaceutical_forms (Id, Value) VALUES
(1, 'tablets'),
(2, 'tablets, film-coated'),
(3, 'tablets, gastro-resistant'),
(4, 'capsules'),
(5, 'capsules, gastro-resistant'),
(6, 'suspension, oral');

INSERT INTO Dosages (Id, Value) VALUES
(1, '500 mg'),
(2, '200 mg'),
(3, '400 mg'),
(4, '100 mg/5 ml'),
(5, '75 mg'),
(6, '875 mg + 125 mg'),
(7, '850 mg'),
(8, '5 mg'),
(9, '20 mg');

INSERT INTO Packages (Id, Value) VALUES
(1, '10 tablets'),
(2, '20 tablets'),
(3, '24 tablets'),
(4, '30 tablets'),
(5, '60 tablets'),
(6, '28 tablets'),
(7, '90 tablets'),
(8, '14 tablets'),
(9, '100 ml bottle'),
(10, '16 capsules'),
(11, '14 capsules'),
(12, '28 capsules');

INSERT INTO Active_substances (Id, Value) VALUES
(1, 'Paracetamol'),
(2, 'Ibuprofen'),
(3, 'Acetylsalicylic acid'),
(4, 'Amoxicillin trihydrate'),
(5, 'Potassium clavulanate'),
(6, 'Metformin hydrochloride'),
(7, 'Warfarin sodium'),
(8, 'Omeprazole'),
(9, 'Atorvastatin calcium'),
(10, 'Diazepam');

INSERT INTO InActive_substances (Id, Value) VALUES
(1, 'Maize starch'),
(2, 'Povidone'),
(3, 'Magnesium stearate'),
(4, 'Microcrystalline cellulose'),
(5, 'Croscarmellose sodium'),
(6, 'Hypromellose'),
(7, 'Titanium dioxide (E171)'),
(8, 'Lactose monohydrate'),
(9, 'Gelatin'),
(10, 'Sodium benzoate (E211)'),
(11, 'Xanthan gum'),
(12, 'Iron oxide red (E172)'),
(13, 'Talc');

INSERT INTO Generic_substances (Id, Value) VALUES
(1, 'Amoxicillin'),
(2, 'Clavulanic acid'),
(3, 'Metformin'),
(4, 'Warfarin'),
(5, 'Atorvastatin');

INSERT INTO Preg_shortinfos (Id, Value) VALUES
(1, 'No increased risk is known at recommended doses; may be used in pregnancy.'),
(2, 'Limited data in pregnancy; use only when clearly needed and on medical advice.'),
(3, 'Use in pregnancy only under medical supervision; blood glucose is usually controlled with insulin instead.'),
(4, 'Contraindicated in the third trimester; in the first and second trimester use only if clearly needed.'),
(5, 'Low doses only on medical advice; pain-relief doses are contraindicated in the third trimester.'),
(6, 'Avoid in pregnancy, especially in the first trimester and near delivery.'),
(7, 'Contraindicated in pregnancy.');

INSERT INTO Lac_shortinfos (Id, Value) VALUES
(1, 'Compatible with breast-feeding.'),
(2, 'Passes into breast milk in small amounts; may be used with caution.'),
(3, 'Use with caution during breast-feeding and watch the infant for side effects.'),
(4, 'Not recommended during breast-feeding: passes into milk and may sedate the infant.'),
(5, 'Contraindicated during breast-feeding.'),
(6, 'No data on use during breast-feeding.');

INSERT INTO Alcohol_influences (Id, Value) VALUES
(1, 'Alcohol increases the risk of liver damage.'),
(2, 'Alcohol increases the risk of stomach irritation and bleeding.'),
(3, 'Alcohol increases the risk of lactic acidosis.'),
(4, 'Alcohol changes the anticoagulant effect and raises the risk of bleeding.'),
(5, 'Heavy drinking increases the risk of liver problems.'),
(6, 'Alcohol strongly increases drowsiness and slows breathing.');

INSERT INTO Alcohol_observations (Id, Value) VALUES
(1, 'Limit alcohol during treatment.'),
(2, 'Avoid alcohol during treatment.'),
(3, 'Do not drink any alcohol during treatment.');

INSERT INTO Drive_shortinfo (Id, Value) VALUES
(1, 'Do not drive or operate machinery: this medicine causes drowsiness and slows reactions.'),
(2, 'May cause dizziness or blurred vision; do not drive if affected.');

INSERT INTO Drug_Pharmaceutical_form (Id, DrugId, Name, FormId, DosageId, PIndex, VisualForm, VisualColor,
    PregShortInfoId, Preg_interaction, LacShortInfoId, Lac_interaction,
    Alcohol_interaction, AlcoholInfluenceId, AlcoholObservationId, Drive_interaction) VALUES
(1, 1, 'Paracetamol', 1, 1, 10101, 'ROUND', 'white', 1, 1, 1, 1, 2, 1, 2, 0),
(2, 2, 'Ibuprofen', 2, 2, 10201, 'ROUND', 'pink', 4, 4, 1, 1, 1, 2, 1, 0),
(3, 2, 'Ibuprofen', 2, 3, 10202, 'OVAL', 'white', 4, 4, 1, 1, 1, 2, 1, 0),
(4, 2, 'Ibuprofen', 6, 4, 10203, 'FREEFORM', 'orange', 4, 4, 1, 1, 1, 2, 1, 0),
(5, 3, 'Acetylsalicylic acid', 3, 5, 10301, 'ROUND', 'white', 5, 5, 3, 3, 1, 2, 1, 0),
(6, 3, 'Acetylsalicylic acid', 1, 1, 10302, 'ROUND', 'white', 5, 5, 3, 3, 1, 2, 1, 0),
(7, 4, 'Amoxicillin', 4, 1, 10401, 'CAPSULE', 'red+yellow', 1, 1, 2, 2, 0, 0, 0, 0),
(8, 5, 'Amoxicillin + Clavulanic acid', 2, 6, 10501, 'OVAL', 'white', 2, 2, 2, 2, 0, 0, 0, 0),
(9, 6, 'Metformin', 2, 1, 10601, 'ROUND', 'white', 3, 3, 2, 2, 2, 3, 2, 0),
(10, 6, 'Metformin', 2, 7, 10602, 'OVAL', 'white', 3, 3, 2, 2, 2, 3, 2, 0),
(11, 7, 'Warfarin', 1, 8, 10701, 'ROUND', 'pink', 7, 8, 1, 1, 2, 4, 2, 0),
(12, 8, 'Omeprazole', 5, 9, 10801, 'CAPSULE', 'pink+brown', 2, 2, 6, 0, 0, 0, 0, 2),
(13, 9, 'Atorvastatin', 2, 9, 10901, 'OVAL', 'white', 7, 8, 5, 7, 1, 5, 1, 0),
(14, 10, 'Diazepam', 1, 8, 11001, 'ROUND', 'yellow', 6, 6, 4, 6, 3, 6, 3, 1);

INSERT INTO Drug_Pharmaceutical_form_Package (Id, DrugFormId, PackageId, EanCode) VALUES
(1, 1, 1, '2900100000017'),
(2, 1, 2, '2900100000024'),
(3, 2, 3, '2900200000030'),
(4, 3, 4, '2900200000047'),
(5, 4, 9, '2900200000054'),
(6, 5, 6, '2900300000060'),
(7, 5, 7, '2900300000077'),
(8, 6, 2, '2900300000084'),
(9, 7, 10, '2900400000090'),
(10, 8, 8, '2900500000105'),
(11, 9, 4, '2900600000111'),
(12, 10, 5, '2900600000128'),
(13, 11, 4, '2900700000134'),
(14, 12, 11, '2900800000140'),
(15, 12, 12, '2900800000157'),
(16, 13, 4, '2900900000163'),
(17, 14, 2, '2901000000176');

INSERT INTO Drug_Pharmaceutical_form_Active_substance (DrugFormId, ActiveSubstanceId) VALUES
(1, 1), (2, 2), (3, 2), (4, 2), (5, 3), (6, 3), (7, 4), (8, 4), (8, 5),
(9, 6), (10, 6), (11, 7), (12, 8), (13, 9), (14, 10);

INSERT INTO Drug_Pharmaceutical_form_InActive_substance (DrugFormId, InActiveSubstanceId) VALUES
(1, 1), (1, 2), (1, 3),
(2, 4), (2, 5), (2, 6), (2, 7), (2, 12),
(3, 4), (3, 5), (3, 6), (3, 7),
(4, 10), (4, 11),
(5, 8), (5, 4), (5, 6), (5, 13),
(6, 1), (6, 4),
(7, 3), (7, 9), (7, 12),
(8, 3), (8, 4), (8, 6), (8, 7),
(9, 2), (9, 3), (9, 6),
(10, 2), (10, 3), (10, 6),
(11, 8), (11, 1), (11, 3), (11, 12),
(12, 9), (12, 6), (12, 13), (12, 7),
(13, 4), (13, 5), (13, 6), (13, 7), (13, 8),
(14, 8), (14, 1), (14, 3);

INSERT INTO Drug_Pharmaceutical_form_Generic_substance (DrugFormId, GenericSubstanceId) VALUES
(7, 1), (8, 1), (8, 2), (9, 3), (10, 3), (11, 4), (13, 5);

COMMIT;
